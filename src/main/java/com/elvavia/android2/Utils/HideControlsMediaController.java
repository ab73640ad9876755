/*
 * MediaController whose show(int) is dropped while suppressed is true, so the controls never
 * appear automatically.
 */
package com.elvavia.android2.Utils;

import android.content.Context;
import android.widget.MediaController;

/**
 * This class desactivate auto show controller on MediaController
 */

public class HideControlsMediaController extends MediaController {

    /**
     * Private and set only here, so every show(timeout) call is ignored.
     */
    private boolean suppressed = true;

    public HideControlsMediaController(Context context) {
        super(context);
    }

    @Override
    public void show(int timeout) {

        if (!suppressed) {
            super.show(timeout);
        }
    }

}
