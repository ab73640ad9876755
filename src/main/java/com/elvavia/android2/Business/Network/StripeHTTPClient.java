package com.elvavia.android2.Business.Network;

import com.elvavia.android2.R;
import com.elvavia.android2.Utils.LocalizableString;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * Singleton around one OkHttpClient for the Stripe REST API. get takes a path relative to
 * "v1/"; post takes the full URL built by StripeManager, whose parameters travel in the query
 * string, so its body may be null. Each method returns an Observable that sends its request only
 * on subscription.
 */
public class StripeHTTPClient {

    public static String scheme = "https";
    public static String host = "api.payments.example";
    public static String apiVersion = "v1/";

    /**
     * Placeholder test keys. The publishable key is handed to the Stripe SDK for card tokens; the
     * secret key authorizes the customer and charge calls.
     */
    public static String STRIPE_PUBLISHABLE_KEY = "pk_test_placeholder";
    private static String STRIPE_SECRET_KEY = "sk_test_placeholder";

    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(HTTPClient.TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(HTTPClient.TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(HTTPClient.TIMEOUT, TimeUnit.SECONDS)
            .build();

    private static StripeHTTPClient INSTANCE = null;

    private StripeHTTPClient() {
    }

    public static StripeHTTPClient getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new StripeHTTPClient();
        }
        return INSTANCE;
    }

    /**
     * url is relative, for example "customers/cus_123".
     */
    public Observable<String> get(final String url) {
        String finalUrl = scheme + "://" + host + "/" + apiVersion + url;
        Request request = new Request.Builder()
                .url(finalUrl)
                .addHeader("Authorization", "Bearer " + STRIPE_SECRET_KEY)
                .build();
        return execute(request);
    }

    /**
     * OkHttp refuses a POST without a body, so a null postBody is sent as an empty form.
     */
    public Observable<String> post(final String url, final RequestBody postBody) {
        RequestBody body = postBody;
        if (body == null) {
            body = new FormBody.Builder().build();
        }
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", "Bearer " + STRIPE_SECRET_KEY)
                .build();
        return execute(request);
    }

    private Observable<String> execute(final Request request) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String body = response.body().string();
                        String errorString = treatError(response.code(), body);
                        if (errorString == null) {
                            subscriber.onNext(body);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Throwable(errorString));
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null only for status 200 or below. Otherwise the text is Stripe's error.message,
     * for example "Your card was declined.", or the generic text plus the code.
     */
    private String treatError(int status, String body) {
        if (status <= 200) {
            return null;
        }
        String errorText = null;
        try {
            JSONObject jError = new JSONObject(body).getJSONObject("error");
            if (jError.has("message") && !jError.isNull("message")) {
                errorText = jError.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (errorText == null) {
            errorText = LocalizableString.getWithId(R.string.common_error_unknown) + Integer.toString(status);
        }
        return errorText;
    }
}
