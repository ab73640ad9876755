/*
 * Gates media access on the storage runtime permissions. On API 22 and below, both read and write
 * external storage count as granted. From API 23, each one is checked through ContextCompat.
 * askPermissionIfNeeded requests both together under code 101 when either is missing, so the
 * activity's result callback must match that code, and canAddMedias can then confirm the outcome.
 */
package com.elvavia.android2.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * Request code passed to requestPermissions, so the result arrives in the activity's callback
     * tagged with this value.
     */
    public static final int READ_WRITE_EXTERNAL_STORAGE = 101;


    public static boolean canAddMedias(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            return true;
        }
        else if (checkIfAlreadyhavePermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE ) &&
                checkIfAlreadyhavePermission(context, Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            return true;
        }
        return false;
    }

    public static void askPermissionIfNeeded(Activity activity) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            if (!checkIfAlreadyhavePermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE ) ||
                    !checkIfAlreadyhavePermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                // Both permissions are requested together, even when one of them is already
                // granted.
                requestForSpecificPermission(activity);
            }
        }
    }

    private static boolean checkIfAlreadyhavePermission(Context context, String permission) {
        int result = ContextCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private static void requestForSpecificPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},READ_WRITE_EXTERNAL_STORAGE);
    }
}
