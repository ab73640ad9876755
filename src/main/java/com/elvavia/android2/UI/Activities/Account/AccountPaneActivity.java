package com.elvavia.android2.UI.Activities.Account;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.elvavia.android2.R;
import com.crashlytics.android.Crashlytics;

/**
 * Phone screen for one account pane: the layout holds a toolbar and the pane's view, which does
 * all the work. MyInfoActivity, SettingsActivity and ContactActivity differ only by their layout.
 */
public abstract class AccountPaneActivity extends AppCompatActivity {

    private final int layout;

    protected AccountPaneActivity(int layout) {
        this.layout = layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The toolbar Up arrow closes this screen.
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
