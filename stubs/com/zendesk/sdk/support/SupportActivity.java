package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the Zendesk Support SDK 1.x help screen: one line of text, no help center behind it.
 */
public class SupportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText("Le centre d'aide n'est pas disponible pour le moment.");
        setContentView(text);
    }

    public static class Builder {

        public void show(Context context) {
            context.startActivity(new Intent(context, SupportActivity.class));
        }
    }
}
