/*
 * Builds and shows the app's alert dialogs, a loading dialog and error toasts from a
 * caller-supplied context. Each AlertDialog is created from a builder, then given its title and
 * message, then shown at once; the loading dialogs are only built and returned. Most methods
 * return silently when context is null; the not-implemented dialog and the loading builders do not
 * check. Two dialogs send the user on by starting LoginActivity or SubscribeActivity from the same
 * context.
 */
package com.elvavia.android2.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Activities.Account.SubscribeActivity;
import com.elvavia.android2.UI.Activities.OnBoarding.LoginActivity;

public class DialogUtils {

    /**
     * Show not implemented dialog
     * @param context the activity context
     */
    public static void showNotImpementedDialog(final Context context) {
        // The positive button's listener is empty, so tapping it only closes the dialog, which
        // AlertDialog does after any button click.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();

        // Unlike the other dialogs, title and message come from string literals here, not from
        // resources, so they do not change with the device language.
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Feature not implemented");
        alertDialog.show();
    }

    /**
     * Show a dialog asking the user to log in
     * @param context the activity context
     */
    public static void showNeedToConnectDialog(final Context context) {
        // A null context makes the call a no-op instead of throwing when the builder is created.
        if (context != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setPositiveButton(R.string.login_required_connection, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The intent carries two boolean extras, both true, under the exact
                            // key strings shown; those spellings must match what the launched
                            // activity reads.
                            Intent loginActivity = new Intent(context, LoginActivity.class);
                            loginActivity.putExtra("skipOnBoarding", true);
                            loginActivity.putExtra("skiplaunchhome", true);
                            context.startActivity(loginActivity);
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();

            // Title and message are resolved after create() and before show(), which is when the
            // dialog first displays them.
            alertDialog.setTitle(context.getResources().getString(R.string.login_required_title));
            alertDialog.setMessage(context.getResources().getString(R.string.login_required_message));
            alertDialog.show();
        }
    }

    /**
     * Dialog common used to show loading
     * @param context
     * @return MaterialDialog
     */
    public static MaterialDialog commonLoadingDialog(Context context) {

        // Both cancel flags are false, so neither back nor an outside touch closes it; the caller
        // must show and later dismiss the returned dialog. progress(true, 0) makes the bar
        // indeterminate, with the loading string as both title and content.
        return new MaterialDialog.Builder(context)
            .title(R.string.common_loading)
            .content(R.string.common_loading)
            .canceledOnTouchOutside(false)
            .cancelable(false)
            .progress(true, 0).build();
    }

    /**
     * Dialog common used to show loading
     * @param context
     * @param title
     * @return MaterialDialog
     */
    public static MaterialDialog commonLoadingDialog(Context context, int title) {

        // Same non-cancelable indeterminate dialog, but the title is a string resource id supplied
        // by the caller while the content stays the loading string.
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(R.string.common_loading)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .progress(true, 0).build();
    }


    /**
     * Dialog common used to show wifi needed to download
     */
    public static void showInternetDownloadDialog(final Context context) {

        if (context != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();

            // Pairs the wifi-required title with the download message; the neighbouring dialogs
            // reuse these title and message keys in other pairings.
            alertDialog.setTitle(context.getResources().getString(R.string.common_internet_wifi_required));
            alertDialog.setMessage(context.getResources().getString(R.string.common_internet_wifi_download));
            alertDialog.show();
        }
    }

    /**
     * Dialog common used to show wifi needed
     * @param context
     */
    public static void showWifiStreamDialog(final Context context) {

        if (context != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();

            // Wifi-required title with the streaming message.
            alertDialog.setTitle(context.getResources().getString(R.string.common_internet_wifi_required));
            alertDialog.setMessage(context.getResources().getString(R.string.common_internet_wifi_stream));
            alertDialog.show();
        }
    }

    /**
     * Dialog common used to show internet needed
     */
    public static void showInternetStreamDialog(final Context context) {

        if (context != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();

            // Internet-required title but the same streaming message key as the wifi stream
            // dialog, so both show the same body text.
            alertDialog.setTitle(context.getResources().getString(R.string.common_internet_internet_required));
            alertDialog.setMessage(context.getResources().getString(R.string.common_internet_wifi_stream));
            alertDialog.show();
        }
    }

    /**
     * Dialog common used to internet connection needed
     */
    public static void showInternetConnectionDownloadDialog(final Context context) {

        if (context != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();

            // Internet-required title with the internet download message.
            alertDialog.setTitle(context.getResources().getString(R.string.common_internet_internet_required));
            alertDialog.setMessage(context.getResources().getString(R.string.common_internet_internet_download_required));
            alertDialog.show();
        }
    }

    /**
     * Diplay a toast if needed
     * @param context
     * @param message
     * @param duration
     */
    public static void displayErrorIfNeeded(Context context, String message, int duration) {
        // The null checks come before isEmpty, so a null message is skipped rather than throwing;
        // duration goes straight to Toast, normally Toast.LENGTH_SHORT or LENGTH_LONG.
        if (message != null && context != null && !message.isEmpty()) {
            (Toast.makeText(context, message, duration)).show();
        }
    }

    /**
     * Show dialog when subscription required
     */
    public static void showNeedAnnualSubscription(final Context context) {

        // Returns without doing anything when context is null, like the other checked dialogs.
        if (context != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setPositiveButton(R.string.subscription_required_connection, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens SubscribeActivity with no extras; the negative button only
                            // closes the dialog.
                            Intent subscriptionActivity = new Intent(context, SubscribeActivity.class);
                            context.startActivity(subscriptionActivity);
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();

            alertDialog.setTitle(context.getResources().getString(R.string.subscription_annually_required_title));
            alertDialog.setMessage(context.getResources().getString(R.string.subscription_annually_required_message));
            alertDialog.show();
        }
    }
}
