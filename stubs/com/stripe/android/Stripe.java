package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for stripe-android 3.x's Stripe: createToken posts the card to the token endpoint of
 * the Stripe stand-in server, https://&lt;elvavia.server, default localhost&gt;/v1/tokens, and
 * answers the callback on the main looper with the "id" of the JSON reply, or with the error.
 */
public class Stripe {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String publishableKey;

    public Stripe(Context context, String publishableKey) throws AuthenticationException {
        if (publishableKey == null || publishableKey.trim().isEmpty() || publishableKey.startsWith("sk_")) {
            throw new AuthenticationException("Invalid Publishable Key");
        }
        this.publishableKey = publishableKey;
    }

    public void createToken(Card card, final TokenCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Posts to the host named by a system property, localhost by default, instead of Stripe's
        // API host.
        Request request = new Request.Builder()
                .url("https://" + System.getProperty("elvavia.server", "localhost") + "/v1/tokens")
                .header("Authorization", "Bearer " + publishableKey)
                .post(new FormBody.Builder()
                        .add("card[number]", String.valueOf(card.getNumber()))
                        .add("card[exp_month]", String.valueOf(card.getExpMonth()))
                        .add("card[exp_year]", String.valueOf(card.getExpYear()))
                        .add("card[cvc]", String.valueOf(card.getCVC()))
                        .build())
                .build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> callback.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (!response.isSuccessful()) {
                        JSONObject error = json.optJSONObject("error");
                        // Errors reach onError as a plain Exception or IOException, not as the
                        // StripeException subclasses, such as CardException, that stripe-android
                        // passes.
                        throw new Exception(error != null ? error.optString("message") : "HTTP " + response.code());
                    }
                    Token token = new Token(json.getString("id"));
                    handler.post(() -> callback.onSuccess(token));
                } catch (Exception e) {
                    handler.post(() -> callback.onError(e));
                } finally {
                    response.close();
                }
            }
        });
    }
}
