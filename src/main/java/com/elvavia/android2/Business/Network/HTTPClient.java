/*
 * Sends GET, POST, PUT and DELETE requests to the app's mobile API through one shared OkHttpClient
 * and turns each into an RxJava Observable that emits the response body once. Each request method
 * checks connectivity, resolves a relative path against baseUrl and apiVersion, attaches the
 * current user's access token when a user exists, and enqueues the call. The OkHttp callback then
 * runs treatError, which maps HTTP status codes to localized messages and may invalidate the user
 * or broadcast a request to show the login screen. The public context field is read by the
 * connectivity check, by treatError and by appVersion, so it has to be set on the singleton before
 * any of them run.
 */
package com.elvavia.android2.Business.Network;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Model.User;
import com.elvavia.android2.R;
import com.elvavia.android2.Utils.ErrorWSUtils;
import com.elvavia.android2.Utils.LocalizableString;
import com.elvavia.android2.Utils.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;


public class HTTPClient {

    /**
     * Status codes that treatError checks by name; any other code of 300 or more keeps the generic
     * unknown-error text.
     */
    public static class HTTPStatusCode {
        public static final int TokenError = 403;
        public static final int Unauthorized = 401;
        public static final int BadRequest = 400;
        public static final int NotFound = 404;
        public static final int InternalServerError = 500;
        public static final int VersionNotSupported = 412;
        public static final int ServiceUnavailable = 503;
    }

    public static String scheme = "https";
    public static String host = "api.training-platform.example";
    public static String baseUrl = "https://api.training-platform.example/";
    public static String apiVersion = "api/mobile/";
    /**
     * Set from outside after getInstance; nothing in this class assigns it.
     */
    public Context context;

    /**
     * In seconds, applied separately to connect, write and read, so one slow request can take
     * longer than 90 seconds in total.
     */
    public static final int TIMEOUT = 90;

    /**
     * One client serves every request, so its connection pool and dispatcher are shared.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT, TimeUnit.SECONDS)
            .build();

    /**
     * Created on the first getInstance call and then reused, so the context and the OkHttpClient
     * are shared by all callers.
     */
    private static HTTPClient INSTANCE = null;

    private HTTPClient() {
    }

    public static HTTPClient getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HTTPClient();
        }
        return INSTANCE;
    }

    public Observable<String> get(final String url) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                // Without a connection the subscriber gets a Throwable with no message and no
                // request is made.
                if (!NetworkUtils.isConnected(context)) {
                    subscriber.onError(new Throwable());
                } else {
                    String finalUrl = url;
                    // Any URL not starting with "https" is treated as a path under the mobile API,
                    // so "users/me" becomes baseUrl + "api/mobile/users/me".
                    if (!url.startsWith("https")) {
                        finalUrl = HTTPClient.baseUrl + HTTPClient.apiVersion + url;
                    }
                    User user = UserManager.currentUser();
                    Request request = new Request.Builder()
                            .url(finalUrl)
                            .build();
                    // GET sends only the Authorization header, whose value is the raw access token
                    // with no scheme prefix; it sends no Accept or locale header.
                    if (user != null) {
                        String token = user.getAccessToken();
                        request = new Request.Builder()
                                .url(finalUrl)
                                .addHeader("Authorization", token)
                                .build();
                    }
                    // enqueue returns at once and OkHttp runs the callback on one of its own
                    // threads, so subscribers are notified off the calling thread unless they
                    // observe on another scheduler.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            subscriber.onError(treatException(e));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // On success the body is read into a string, which also closes it; on
                            // error the response is closed explicitly, because treatError reads
                            // the body only for 404.
                            if (response != null) {
                                String errorString = treatError(response);
                                if (errorString == null) {
                                    subscriber.onNext(response.body().string());
                                    subscriber.onCompleted();
                                } else {
                                    response.close();
                                    subscriber.onError(new Throwable(errorString));
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Keeps the original message and cause but rewraps them in a plain Exception; only a message
     * containing "timeout" is swapped, so an IOException "timeout" becomes the localized
     * expired-request text with cause Throwable("timeout").
     */
    private Exception treatException(Exception e) {
        String expMessage = e.getMessage();
        Throwable expCause = e.getCause();

        //Timeout
        if (expMessage != null && expMessage.contains("timeout")) {
            expMessage = LocalizableString.getWithId(R.string.common_expired_request);
            expCause = new Throwable("timeout");
        }
        return new Exception(expMessage, expCause);
    }

    public Observable<String> delete(final String url) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                if (!NetworkUtils.isConnected(context)) {
                    subscriber.onError(new Throwable());
                } else {
                    String finalUrl = url;
                    if (!url.startsWith("https")) {
                        finalUrl = HTTPClient.baseUrl + HTTPClient.apiVersion + url;
                    }
                    // The logged-out request is built first and replaced in full when a user
                    // exists, so the two differ only by Authorization; Accept and the fr_FR locale
                    // are sent either way.
                    Request request = new Request.Builder()
                            .url(finalUrl)
                            .delete()
                            .addHeader("Accept", "application/json")
                            .addHeader("locale", "fr_FR")
                            .build();
                    User user = UserManager.currentUser();
                    if (user != null) {
                        String token = user.getAccessToken();
                        request = new Request.Builder()
                                .url(finalUrl)
                                .delete()
                                .addHeader("Accept", "application/json")
                                .addHeader("Authorization", token)
                                .addHeader("locale", "fr_FR")
                                .build();
                    }
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            subscriber.onError(treatException(e));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response != null) {
                                String errorStr = treatError(response);
                                if (errorStr == null) {
                                    subscriber.onNext(response.body().string());
                                    subscriber.onCompleted();
                                } else {
                                    response.close();
                                    subscriber.onError(new Throwable(errorStr));
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    public Observable<String> put(final String url, final RequestBody postBody) {
        // Same flow as delete, with postBody sent unchanged as the PUT body in both request
        // variants.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                if (!NetworkUtils.isConnected(context)) {
                    subscriber.onError(new Throwable());
                } else {
                    String finalUrl = url;
                    if (!url.startsWith("https")) {
                        finalUrl = HTTPClient.baseUrl + HTTPClient.apiVersion + url;
                    }
                    Request request = new Request.Builder()
                            .url(finalUrl)
                            .put(postBody)
                            .addHeader("Accept", "application/json")
                            .addHeader("locale", "fr_FR")
                            .build();
                    User user = UserManager.currentUser();
                    if (user != null) {
                        String token = user.getAccessToken();
                        request = new Request.Builder()
                                .url(finalUrl)
                                .put(postBody)
                                .addHeader("Accept", "application/json")
                                .addHeader("Authorization", token)
                                .addHeader("locale", "fr_FR")
                                .build();
                    }
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            subscriber.onError(treatException(e));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response != null) {
                                String errorStr = treatError(response);
                                if (errorStr == null) {
                                    subscriber.onNext(response.body().string());
                                    subscriber.onCompleted();
                                } else {
                                    response.close();
                                    subscriber.onError(new Throwable(errorStr));
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    public Observable<String> post(final String url, final RequestBody postBody) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                if (!NetworkUtils.isConnected(context)) {
                    subscriber.onError(new Throwable());
                } else {
                    String finalUrl = url;
                    if (!url.startsWith("https")) {
                        finalUrl = HTTPClient.baseUrl + HTTPClient.apiVersion + url;
                    }
                    Request request = new Request.Builder()
                            .url(finalUrl)
                            .post(postBody)
                            .addHeader("Accept", "application/json")
                            .addHeader("locale", "fr_FR")
                            .build();
                    User user = UserManager.currentUser();
                    if (user != null) {
                        String token = user.getAccessToken();
                        // POST alone skips the Authorization header when the user has no token,
                        // sending the request as if logged out.
                        if (token != null) {
                            request = new Request.Builder()
                                    .url(finalUrl)
                                    .post(postBody)
                                    .addHeader("Accept", "application/json")
                                    .addHeader("Authorization", token)
                                    .addHeader("locale", "fr_FR")
                                    .build();
                        }
                    }
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            subscriber.onError(treatException(e));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response != null) {
                                String errorStr = treatError(response);
                                if (errorStr == null) {
                                    subscriber.onNext(response.body().string());
                                    subscriber.onCompleted();
                                } else {
                                    response.close();
                                    subscriber.onError(new Throwable(errorStr));
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns null for any 2xx status, such as 200, 201 or 204. Any code from 300 up first gets the
     * generic text plus the code, for example "...418". The cases below then override that text.
     */
    private String treatError(Response response) {

        String errorText = null;
        Integer status = response.code();

        Boolean goToLogin = false;

        // Both URLs are lowercased, so the login checks below are case-insensitive substring
        // matches against UserManager.urlLogin.
        String url = response.request().url().toString().toLowerCase();
        String loginURL = UserManager.urlLogin.toLowerCase();

        if (status > 299) {
            errorText = LocalizableString.getWithId(R.string.common_error_unknown) + Integer.toString(status);
        }

        // Every case is 400 or above, so any status below 300, 1xx as well as 2xx, leaves
        // errorText null, which the request methods take as success.
        switch (status) {

            case HTTPStatusCode.BadRequest: //400
                errorText = LocalizableString.getWithId(R.string.common_error_400);
                break;

            case HTTPStatusCode.TokenError: //403
                // A 403 outside the login URL triggers the login broadcast; on the login request
                // itself it maps to the invalid-login text and no broadcast is sent.
                if (!url.contains(loginURL)) {
                    goToLogin = true;
                    errorText = LocalizableString.getWithId(R.string.common_error_403);
                } else {
                    errorText = LocalizableString.getWithId(R.string.common_error_invalid_login);
                }
                break;

            case HTTPStatusCode.Unauthorized: //401
                // A 401 outside the login URL keeps the generic text plus "401" and sends no
                // broadcast.
                if (url.contains(loginURL)) {
                    errorText = LocalizableString.getWithId(R.string.common_error_invalid_login);
                }
                break;

            case HTTPStatusCode.NotFound: //404
                errorText = LocalizableString.getWithId(R.string.common_error_404);
                try {
                    // Reads the body to look for a "message" field; an unreadable or non-JSON body
                    // keeps the generic 404 text, and either way the body is consumed here.
                    JSONObject jObject = new JSONObject(response.body().string());
                    if (jObject.has("message")) {
                        errorText = ErrorWSUtils.handleErrorMessageFromWS(jObject.get("message").toString(), context);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case HTTPStatusCode.InternalServerError: //500
                errorText = LocalizableString.getWithId(R.string.common_error_500);
                break;

            case HTTPStatusCode.ServiceUnavailable: //503
                errorText = LocalizableString.getWithId(R.string.common_error_503);
                break;

            case HTTPStatusCode.VersionNotSupported: //412
                // The user is invalidated on every 412, even from the login request, but the login
                // broadcast is sent only for other URLs.
                UserManager.invalidateUser();
                if (!url.contains(loginURL)) {
                    goToLogin = true;
                }
                errorText = LocalizableString.getWithId(R.string.common_error_412);
                break;

            default:
                break;
        }

        //Si besoin on envoie un broadcast pour mettre à jour l'affichage
        if (goToLogin) {
            // Reached only for a 403 or 412 outside login, and it needs context to be set.
            Intent i = new Intent("com.elvavia.broadcast.display_login");
            i.putExtra(errorText, errorText);
            context.sendBroadcast(i);
        }
        return errorText;
    }

    /**
     * Parses versionName as a Float, so it must be a plain decimal such as "2.3", which gives 2.3;
     * an unknown package name is logged and null is returned.
     */
    public static Float appVersion() {
        Float result = null;
        try {
            PackageInfo pInfo = HTTPClient.getInstance().context.getPackageManager().getPackageInfo(HTTPClient.getInstance().context.getPackageName(), 0);
            result = Float.parseFloat(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike the request methods, prefixes only baseUrl without apiVersion and keeps any value
     * starting with "http", "https" included; null stays null, and "media/a.png" becomes baseUrl +
     * "media/a.png".
     */
    public static String resourceURL(String urlStr) {
        String finalURL = urlStr;
        if (finalURL != null && !finalURL.startsWith("http")) {
            finalURL = baseUrl + finalURL;
        }
        return finalURL;
    }
}
