package com.elvavia.android2.Utils;

import android.os.Environment;

public class FileUtils {

    /**
     * Space left on the external storage, where downloaded videos are kept, formatted like
     * StringUtils.getFormattedFileSize.
     */
    public static String getAvailableSpace() {
        return StringUtils.getFormattedFileSize(Environment.getExternalStorageDirectory().getUsableSpace());
    }
}
