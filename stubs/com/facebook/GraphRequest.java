package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import standin.SignInStandIn;

/**
 * Stand-in for the Facebook SDK's GraphRequest "me" request: executeAsync answers on the main
 * looper with {id, name, email} of the stub.signin.account setting (see standin.SignInStandIn);
 * empty parts are left out, and no account gives an empty object.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        String[] account = SignInStandIn.account();
        if (account != null) {
            try {
                String[] names = {"name", "email", "id"};
                for (int i = 0; i < names.length; i++) {
                    if (!account[i].isEmpty()) {
                        me.put(names[i], account[i]);
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse()));
    }
}
