/*
 * Looks up string resources by key name or by id through a static context that must be set before
 * any call.
 */
package com.elvavia.android2.Utils;

import android.content.Context;

public class LocalizableString {
    public static Context context;

    public static String get(String value) {
        String valueReturn = "";

        if (value != null && value.length() != 0) {
            try {
                // getIdentifier gives 0 for an unknown key, getString then throws, and the catch
                // returns the key itself, so get("missing") yields "missing".
                valueReturn = context.getResources().getString(context.getResources().getIdentifier(value, "string", context.getPackageName()));
            }
            catch (Exception e) {
                valueReturn = value;
                Logger.log("key: " + value + " not found in resources.");
            }
        }

        return valueReturn;
    }

    public static String getWithId(int id) {
        String value = "";

        try {
            value = context.getResources().getString(id);
        }
        catch (Exception e) {
            // On failure the numeric id is returned as text.
            value = id + "";
            Logger.log("id: " + id + " not found in resources.");
        }

        return value;
    }
}
