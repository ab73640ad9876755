/*
 * Stateless formatting helpers for display. They capitalize a word, turn second or millisecond
 * durations into compact labels, convert simple HTML to a Spanned on old and new API levels, and
 * size byte counts with the suffixes listed below.
 */
package com.elvavia.android2.Utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class StringUtils {

    public static String capitalized(String value) {
        String returnedValue = "";

        // Null and strings of two characters or fewer give the empty string; "hELLO" becomes
        // "Hello".
        if (value != null && value.length() > 2) {
            returnedValue = value.toLowerCase();
            returnedValue = returnedValue.substring(0, 1).toUpperCase() +
                    returnedValue.substring(1).toLowerCase();
        }
        return returnedValue;
    }

    public static String formatDurationTime(int duration) {
        String formatted;
        int minImage;
        int hImage;

        minImage = duration/ 60;
        // Hours only appear above 60 minutes, so 3600 seconds gives "60m". 3900 seconds is 65
        // minutes, giving "01h05m", and 7200 seconds gives "2h".
        if(minImage > 60) {
            hImage = minImage/ 60;
            minImage %= 60;
            if (minImage != 0) {
                formatted = String.format("%02dh%02dm", hImage, minImage);
            }
            else {
                formatted = hImage+"h";
            }
        }
        else {
            // Below the hour threshold, 125 seconds gives "02m05s" and 120 seconds gives "2m".
            int sImage = duration % 60;
            if (sImage != 0) {
                formatted = String.format("%02dm%02ds", minImage, sImage);
            } else {
                formatted = minImage + "m";
            }
        }
        return formatted;
    }

    public static String formatVideoTime(int duration) {
        int hour;
        int min;
        String formatted;

        // Input is milliseconds. Past 60 minutes the label switches from minutes:seconds to
        // hours:minutes, so 3,900,000 ms shows "01:05" meaning one hour five.
        int sec = duration / 1000;
        min = sec/ 60;
        if(min > 60) {
            hour = min/ 60;
            min %= 60;
            formatted = String.format("%02d:%02d", hour, min);
        }
        else {
            sec %= 60;
            formatted = String.format("%02d:%02d", min, sec);
        }
        return formatted;
    }

    public static Spanned fromHtml(String source) {
        Spanned result;

        // Each li becomes a bullet character and each closing tag a line break, so lists render as
        // plain bullet lines on both code paths. A null source throws here.
        source = source.replace("<li>", "\u2022 ").replace("</li>", "<br />");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            result = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(source);
        }
        return result;
    }

    public static String getFormattedFileSize(long size) {
        String[] suffixes = new String[]{"o", "Ko", "Mo", "Go", "To"};

        double tmpSize = size;
        int i;
        // Divides by 1024 until below it, counting steps to pick the suffix. For 1,536,000, one
        // step gives 1500 and two give about 1.465, so the suffix is "Mo".
        for (i = 0; tmpSize >= 1024; i++) {
            tmpSize = (tmpSize / 1024);
        }
        // Rounds to two decimals by adding 0.5 before truncating, so 1.465 becomes "1.46". The
        // double is printed as is, so 1.5 shows as "1.5", not "1.50".
        tmpSize = tmpSize * 100;
        tmpSize = (int)(0.5 + tmpSize) / 100d;
        return tmpSize + " " + suffixes[i];
    }
}
