package com.elvavia.android2.UI.Helpers;

import android.content.Context;
import android.widget.CompoundButton;

import com.elvavia.android2.Business.Listeners.RequestListener;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Utils.DialogUtils;

public class FavoritesHelper {

    /**
     * Reacts to a like toggle: adds or removes the course from favorites for a connected user,
     * otherwise reverts the toggle and asks the user to connect.
     */
    public static void manageClickOnLike(Context context, CompoundButton buttonView, boolean isChecked, String courseID) {
        // isPressed is true only during a user touch, so setChecked calls made while binding do
        // not trigger API calls.
        boolean pressedByUser = buttonView.isPressed();
        // prevent from activating when not in click mode
        if(pressedByUser) {
            if(UserManager.isUserConnected()) {
                // if wrong course id provided, return
                if(courseID == null || courseID.isEmpty()) return;
                // then trigger api call

                if(isChecked) {
                    // The result is ignored; the button already shows the new state.
                    UserManager.addToFavorites(courseID, new RequestListener() {
                        @Override
                        public void onCompleted(String errmsg) {
                        }

                    });
                } else {
                    UserManager.removeFromFavorites(courseID, new RequestListener() {
                        @Override
                        public void onCompleted(String errmsg) {
                        }

                    });
                }
            } else {
                // Reset the state of the button to avoid confusion, and show user needs to connect to save favorites
                buttonView.setChecked(!isChecked);
                DialogUtils.showNeedToConnectDialog(context);
            }
        }
    }
}
