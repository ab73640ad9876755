/*
 * Maps known error strings from the web service to French user messages, falling back to a generic
 * error message.
 */
package com.elvavia.android2.Utils;

import android.content.Context;

import com.elvavia.android2.Business.Events.TokenInvalidEvent;

import org.greenrobot.eventbus.EventBus;

public class ErrorWSUtils {

    private static final String ERROR_LOGIN = "login ou mot de passe incorrect";
    private static final String ERROR_SIGNIN = "Cette adresse email est déjà utilisée. Veuillez saisir une autre adresse email et réessayer";
    private static final String ERROR_TOKEN = "User token invalid";
    private static final String ERROR_INVALID = "invalid email";

    /**
     * Check message from WS and return a human readable message to the client
     * @param message
     * @return
     */
    public static String handleErrorMessageFromWS(String message, Context context) {
        String returnedMessage;

        // Matching is exact and case-sensitive through String.equals, so any change in wording or
        // case falls to the default; a null message throws NullPointerException from the switch.
        switch (message) {
            case ERROR_LOGIN:
                // Only the first letter differs from the incoming text.
                returnedMessage = "Login ou mot de passe incorrect";
                break;
            case ERROR_SIGNIN:
                returnedMessage = "Cette adresse email est déjà utilisée. Veuillez saisir une autre adresse email et réessayer";
                break;
            case ERROR_TOKEN:
                returnedMessage = "Votre session a expirée. Veuillez vous reconnecter";
                // An expired token also posts TokenInvalidEvent on the default EventBus, so
                // subscribers can react besides this text being shown.
                EventBus.getDefault().post(new TokenInvalidEvent());
                break;
            case ERROR_INVALID:
                returnedMessage = "Votre email est invalide";
                break;
            default:
                returnedMessage = "Une erreur est survenue";
                break;
        }

        return returnedMessage;
    }
}
