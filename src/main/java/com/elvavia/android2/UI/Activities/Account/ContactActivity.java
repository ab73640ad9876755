package com.elvavia.android2.UI.Activities.Account;

import com.elvavia.android2.R;

/**
 * Phone screen for the contact pane, which AccountParentView opens on phones (tablets show the
 * pane beside the menu).
 */
public class ContactActivity extends AccountPaneActivity {

    public ContactActivity() {
        super(R.layout.activity_contact);
    }
}
