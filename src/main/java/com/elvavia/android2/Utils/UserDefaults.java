/*
 * Persists user settings and flags in one private SharedPreferences file named by bundle. The
 * typed getKey and setKey overloads open that file on each call and write synchronously through
 * commit. The named getters and setters wrap those overloads with fixed keys and defaults using
 * the static context, which must be set before they run. Quality settings are stored as integer
 * positions and converted to LessonManager.Quality on read, and the refresh time is stored as
 * epoch milliseconds.
 */
package com.elvavia.android2.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationManagerCompat;

import com.elvavia.android2.Business.Managers.LessonManager;

import java.util.Date;

public class UserDefaults {
    /**
     * Name of the preferences file; changing it would leave values already stored under the old
     * name unread.
     */
    private static String bundle = "com.alphardtechnologies.elvavia";

    private static String APP_ALREADY_LAUNCHED_ONCE = "appAlreadyLaunchedOnce";
    private static String DETAILS_ALREADY_LAUNCHED_ONCE = "detailsAlreadyLaunchedOnce";
    private static String ASK_NOTIF_DONE = "askNotifDone";
    private static String LAST_REFRESH_TOKEN = "LastRefreshToken";
    private static String LAST_EMAIL_CONNECTION = "LastEmailConnection";
    private static String NOTIFICATION_STATUS = "NotificationStatus";
    private static String QUALITY_DOWNLOAD_ONLY_WIFI = "QualityDownloadOnlyWifi";
    private static String QUALITY_DOWNLOAD = "QualityDownload";
    private static String QUALITY_STREAMING_ONLY_WIFI = "QualityStreamingOnlyWifi";
    private static String QUALITY_STREAMING = "QualityStreaming";
    private static String CRYPTO_VERSION = "CryptoVersion";

    /**
     * Shared context used by every accessor that takes no context parameter; the getKey and setKey
     * overloads use the one passed to them.
     */
    public static Context context;

    /**
     * Takes its own context rather than the static one. Only the refresh-token entry is removed,
     * so getLastRefreshTokenDate falls back to epoch zero while every other setting survives.
     */
    public static void resetUserDefaults(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(bundle,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(LAST_REFRESH_TOKEN);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * AppAlreadyLaunchedOnce
     */
    public static void updateAppAlreadyLaunchedOnce() {
        setKey(context, APP_ALREADY_LAUNCHED_ONCE, true);
    }

    public static boolean getAppAlreadyLaunchedOnce() {
        // Defaults to false, so a fresh install reads as never launched until
        // updateAppAlreadyLaunchedOnce runs.
        boolean alreadyLaunched = getKey(context, APP_ALREADY_LAUNCHED_ONCE, false);
        return alreadyLaunched;
    }

    /**
     * LastRefreshToken
     */
    public static Date getLastRefreshTokenDate() {
        // With no recorded refresh, the default 0 yields the epoch date, which is older than any
        // real refresh time.
        long timeStampRefresh = getKey(context, LAST_REFRESH_TOKEN, 0L);
        Date date = new Date(timeStampRefresh);
        return date;
    }

    public static void updateLastRefreshTokenDate() {
        // Stores the current time as milliseconds since the epoch, which getLastRefreshTokenDate
        // reads back as a Date.
        Date date = new Date(System.currentTimeMillis());
        long timeStamp = date.getTime();
        setKey(context, LAST_REFRESH_TOKEN, timeStamp);
    }

    /**
     * LastEmailConnection
     */
    public static String getLastEmailConnection() {
        // The empty-string default lets an absent key map to null; a stored empty string also
        // comes back as null.
        String lastEmailConnection = getKey(context, LAST_EMAIL_CONNECTION, "");
        if (lastEmailConnection.equalsIgnoreCase("")){
            lastEmailConnection = null;
        }
        return lastEmailConnection;
    }

    public static void updateLastEmailConnection(String email) {
        // A null email removes the key, after which the getter returns null.
        setKey(context, LAST_EMAIL_CONNECTION, email);
    }

    /**
     * Notification status
     */
    public static boolean getNotificationStatus() {
        // The saved choice only counts while the system allows notifications for the app; when
        // they are blocked this returns false whatever was stored.
        boolean areNotifEnable = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (areNotifEnable) {
            // Defaults to false, so the status stays off until updateNotificationStatus(true) has
            // been saved.
            areNotifEnable = getKey(context, NOTIFICATION_STATUS, false);
        }
        return areNotifEnable;
    }

    public static void updateNotificationStatus(boolean status) {
        setKey(context, NOTIFICATION_STATUS, status);
    }

    /**
     * DetailsAlreadyLaunchOnce
     */
    public static void updateDetailsAlreadyLaunchOnceForNotif(boolean status) {
        setKey(context, DETAILS_ALREADY_LAUNCHED_ONCE, status);
    }

    public static boolean getDetailsAlreadyLaunchOnceForNotif() {
        return getKey(context, DETAILS_ALREADY_LAUNCHED_ONCE, false);
    }

    /**
     * AskNotifAlreadyDone
     */
    public static void updateAskNotifAlreadyDone(boolean status) {
        setKey(context, ASK_NOTIF_DONE, status);
    }

    public static boolean getAskNotifAlreadyDone() {
        return getKey(context, ASK_NOTIF_DONE, false);
    }

    /**
     * Download and streaming quality
     */
    public static boolean getQualityDownloadWifi() {
        // The Wi-Fi-only restriction for downloads defaults to true, while the streaming one in
        // isStreamingOnlyWifi defaults to false.
        return getKey(context, QUALITY_DOWNLOAD_ONLY_WIFI, true);
    }

    public static void updateQualityDownloadWifi(boolean status) {
        setKey(context, QUALITY_DOWNLOAD_ONLY_WIFI, status);
    }

    public static LessonManager.Quality getQualityDownload() {
        // The stored value is a selected item position; an absent key defaults to 1 before
        // LessonManager.Quality.create converts it.
        int qualityDownload = getKey(context, QUALITY_DOWNLOAD, 1);
        return LessonManager.Quality.create(qualityDownload);
    }

    public static void updateQualityDownload(int selectedItemPosition) {
        // Saves the raw position with no range check.
        setKey(context, QUALITY_DOWNLOAD, selectedItemPosition);
    }

    public static boolean isStreamingOnlyWifi() {
        boolean  qualityStreamingWifi = getKey(context, QUALITY_STREAMING_ONLY_WIFI, false);
        return qualityStreamingWifi;
    }

    public static void updateQualityStreamingWifi(boolean status) {
        setKey(context, QUALITY_STREAMING_ONLY_WIFI, status);
    }

    public static LessonManager.Quality getQualityStreaming() {
        // Uses the same default of 1 as the download quality.
        int qualityStreaming = getKey(context, QUALITY_STREAMING, 1);
        return LessonManager.Quality.create(qualityStreaming);
    }

    public static void updateQualityStreaming(int selectedItemPosition) {
        setKey(context, QUALITY_STREAMING, selectedItemPosition);
    }

    public static int getCryptoVersion() {
        // Defaults to 0 when no version was ever stored.
        return getKey(context, CRYPTO_VERSION, 0);
    }

    public static void updateCryptoVersion(int version) {
        setKey(context, CRYPTO_VERSION, version);
    }

    /**
     * Reading a key that was stored under a different type makes SharedPreferences throw
     * ClassCastException, so each key must keep a single type.
     */
    public static int getKey(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(bundle, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static long getKey(Context context, String key, long defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(bundle, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, defaultValue);
    }

    public static boolean getKey(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(bundle, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Writes through commit, which blocks the calling thread until the value is saved.
     */
    public static void setKey(Context context, String key, int value) {
        SharedPreferences sharedPref = context.getSharedPreferences(bundle, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setKey(Context context, String key, long value) {
        SharedPreferences sharedPref = context.getSharedPreferences(bundle, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void setKey(Context context, String key, boolean value) {
        SharedPreferences sharedPref = context.getSharedPreferences(bundle, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * In this class it only stores the last email; the matching reader is the String getKey below.
     */
    public static void setKey(Context context, String key, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(bundle, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getKey(Context context, String key, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(bundle, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }
}
