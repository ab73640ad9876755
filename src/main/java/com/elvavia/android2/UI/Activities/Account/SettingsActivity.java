package com.elvavia.android2.UI.Activities.Account;

import com.elvavia.android2.R;

/**
 * Phone screen for the settings pane, which AccountParentView opens on phones (tablets show the
 * pane beside the menu).
 */
public class SettingsActivity extends AccountPaneActivity {

    public SettingsActivity() {
        super(R.layout.activity_settings);
    }
}
