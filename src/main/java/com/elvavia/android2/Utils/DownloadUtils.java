package com.elvavia.android2.Utils;

import android.content.Context;

import com.elvavia.android2.Business.Managers.UserManager;

public class DownloadUtils  {

    /**
     * check if user can download
     * @return
     */
    public static boolean canUserDownload(Context context) {
        boolean canDownload = false;

        if (UserManager.isUserConnected()) {
            boolean onlyWifi = UserDefaults.getQualityDownloadWifi();
            switch (NetworkUtils.getConnectivityStatus(context)) {
                case 0: // not connected
                    canDownload = false;
                    break;
                case 1: // wifi
                    canDownload = true;
                    break;
                case 2: // mobile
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
