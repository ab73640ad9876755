/*
 * Looks up drawables and colours through the shared static context, which must be assigned before
 * use. The drawable lookups log any failure and return null instead of throwing.
 */
package com.elvavia.android2.Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class ResourcesUtils {

    public static Context context;

    // Image
    public static Drawable getDrawable(String key) {
        Drawable drawable = null;
        int resourceId;
        if (key == null || key.length() == 0) {
            return null;
        }
        try {
            // getIdentifier returns 0 when no drawable has that name in this package.
            // ContextCompat.getDrawable then throws, and the catch turns that into a logged null.
            resourceId = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
            drawable = ContextCompat.getDrawable(context, resourceId);
        }
        catch(Exception e) {
            Logger.log("key: "+key+" not found in resources.");
            e.printStackTrace();
        }
        return drawable;
    }

    public static Drawable getDrawable(int key) {
        Drawable drawable = null;
        try {
            drawable = ContextCompat.getDrawable(context, key);
        }
        catch(Exception e) {
            Logger.log("key: "+key+" not found in resources.");
            e.printStackTrace();
        }
        return drawable;
    }

    // Color
    public static int getColor(int id) {
        // Unlike the drawable getters, nothing is caught here, so an unknown id reaches the caller
        // as an exception.
        return ContextCompat.getColor(context, id);
    }

}
