/*
 * Shows a static subscription-extension screen: onCreate inflates the layout and binds views, the
 * home (up) button closes the activity, and each resume leaves a breadcrumb in the Crashlytics
 * log.
 */
package com.elvavia.android2.UI.Activities.Account;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.elvavia.android2.R;
import com.crashlytics.android.Crashlytics;

public class ExtendSubscribeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_extend_subscribe);
        ButterKnife.bind(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item counts as handled unless it falls through to the superclass, whose answer is
        // returned instead.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Crashlytics.log("[" + getLocalClassName() + "] onResume");
    }

}
