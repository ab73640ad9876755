package com.elvavia.android2.UI.Activities.Account;

import com.elvavia.android2.R;

/**
 * Phone screen for the my info pane, which AccountParentView opens on phones (tablets show the
 * pane beside the menu).
 */
public class MyInfoActivity extends AccountPaneActivity {

    public MyInfoActivity() {
        super(R.layout.activity_my_info);
    }
}
