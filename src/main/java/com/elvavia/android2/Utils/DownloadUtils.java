/*
 * Decides whether a download may start from login state, current network type and the wifi-only
 * download preference.
 */
package com.elvavia.android2.Utils;

import android.content.Context;

import com.elvavia.android2.Business.Managers.UserManager;

public class DownloadUtils  {

    /**
     * check if user can download
     * @return
     */
    public static boolean canUserDownload(Context context) {
        // Starts false, so a logged-out user, no network, or any status the switch does not match
        // all deny the download.
        boolean canDownload = false;

        if (UserManager.isUserConnected()) {
            boolean onlyWifi = UserDefaults.getQualityDownloadWifi();
            switch (NetworkUtils.getConnectivityStatus(context)) {
                case NetworkUtils.TYPE_NOT_CONNECTED:
                    canDownload = false;
                    break;
                case NetworkUtils.TYPE_WIFI:
                    canDownload = true;
                    break;
                case NetworkUtils.TYPE_MOBILE:
                    // On mobile data the wifi-only preference decides; wifi is allowed regardless
                    // of it.
                    if (onlyWifi) {
                        canDownload = false;
                    }
                    else {
                        canDownload = true;
                    }
                    break;
            }
        }

        return canDownload;
    }

}
