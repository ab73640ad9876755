/*
 * Handles sign-in, the locally stored user and that user's course lists, using HTTP calls and a
 * Realm database. Network methods return RxJava Observables of raw response text. The parse
 * methods turn JSON into Realm writes and emit only a completion signal, so callers chain request,
 * JSON conversion and parse with flatMap, as the favorites methods do. All state lives in the
 * default Realm, where the first stored User is treated as the signed-in user, plus the last token
 * refresh date kept in UserDefaults. The query methods read that state back for login validity,
 * subscription checks, course lists and download rights.
 */
package com.elvavia.android2.Business.Managers;

import android.util.Log;

import com.elvavia.android2.Business.Listeners.RequestListener;
import com.elvavia.android2.Business.Network.HTTPClient;
import com.elvavia.android2.Business.Network.JSONParser;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.Model.Stripe.StripeCard;
import com.elvavia.android2.Model.Stripe.StripeCustomer;
import com.elvavia.android2.Model.Subscription;
import com.elvavia.android2.Model.User;
import com.elvavia.android2.Utils.RealmUtils;
import com.elvavia.android2.Utils.UserDefaults;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class UserManager
{
    /**
     * Each value picks a server list to fetch and the User list it fills; MY_COURSES_COMPLETED has
     * no URL of its own and is only read locally, filtered from the MY_COURSES list.
     */
    public enum UserCoursesType {
        MY_COURSES, MY_COURSES_COMPLETED, FAVORITES, PURCHASES
    }

    /**
     * Maps to the lowercase network name sent as social_network_type by signupSocial.
     */
    public enum SocialType {
        FACEBOOK, GOOGLE, LINKEDIN
    }

    /**
     * Relative endpoint paths passed to HTTPClient; the ones with a {...} token are filled in with
     * String.replace before each request.
     */
    public static String urlLogin = "login";
    public static String urlSignup = "signup";
    public static String urlRefresh = "refresh_token";
    public static String urlLoginSocial = "login_social";
    public static String urlUser = "users/{user_id}";
    public static String myCoursesURL = "myCourses";
    public static String myFavoritesURL = "myFavorites";
    public static String myPurchases  = "myPurchase";
    public static String favoriteURL = "myFavorites/{course_id}";
    public static String deleteCourse = "myCourses/{course_id}";

    /**
     * Must match the token inside urlUser, because String.replace leaves the URL unchanged when
     * the token is absent.
     */
    private static String userIDPlaceholder = "{user_id}";

    /**
     * 12 × 3600 × 1000 = 43,200,000 ms, or 12 hours, which fits in an int.
     */
    private static int  LOCAL_REFRESH_TIME = 12*3600*1000; //ms

    /******************************************************************************************
     ** CONNECTION
     *******************************************************************************************/

    public static Observable<String> login(String email, String password)
    {
        String finalUrl = urlLogin;

        // Sends the credentials as a form-encoded body; the returned Observable emits the raw
        // response body, which the caller parses (for example with parseJSON).
        RequestBody formBody = new FormBody.Builder()
                .add("email", email)
                .add("password", password)
                .build();

        return HTTPClient.getInstance().post(finalUrl, formBody);
    }

    public static Observable<String> signup(String firstname, String lastname, String email, String password)
    {
        String finalUrl = urlSignup;

        Log.d("USERMANAGER", "finalUrl : "+finalUrl);

        RequestBody formBody = new FormBody.Builder()
                .add("email", email)
                .add("password", password)
                .add("firstname", firstname)
                .add("lastname", lastname)
                .build();

        return HTTPClient.getInstance().post(finalUrl, formBody);
    }

    /**
     * Unlike login, this one call covers both first sign-up and later sign-in through a social
     * account, using the login_social endpoint.
     */
    public static Observable<String> signupSocial(SocialType socialNetworkType, String socialIdentifier, String social_token, String social_email)
    {
        String finalUrl = urlLoginSocial;

        RequestBody formBody = null;

        // FormBody.Builder.add rejects a null value, so a missing email is sent as an empty field
        // instead.
        if (social_email == null)
        {
            social_email = "";
        }

        switch (socialNetworkType)
        {
            case FACEBOOK:
                formBody = new FormBody.Builder()
                        .add("social_network_type", "facebook")
                        .add("social_identifier", socialIdentifier)
                        .add("social_token", social_token)
                        .add("social_email", social_email)
                        .build();
            break;

            case GOOGLE:
                formBody = new FormBody.Builder()
                        .add("social_network_type", "google")
                        .add("social_identifier", socialIdentifier)
                        .add("social_token", social_token)
                        .add("social_email", social_email)
                        .build();
            break;

            // The LinkedIn body carries no social_token field; only the identifier and email are
            // sent.
            case LINKEDIN:
                formBody = new FormBody.Builder()
                        .add("social_network_type", "linkedin")
                        .add("social_identifier", socialIdentifier)
                        .add("social_email", social_email)
                        .build();
            break;
        }

        return HTTPClient.getInstance().post(finalUrl, formBody);
    }

    /******************************************************************************************
     ** LOCAL TOKEN
     *******************************************************************************************/

    public static Observable<String> fetchUser()
    {
        Observable obs;

        // The extra identifier check matters because the identifier is placed into the URL, and
        // replace with a null value would throw.
        if (isUserConnected() && UserManager.currentUser().getIdentifier() != null)
        {
            String userID = UserManager.currentUser().getIdentifier();
            String finalUrl = urlUser.replace(userIDPlaceholder, userID);

            obs = HTTPClient.getInstance().get(finalUrl);
        }
        else
        {
            // Errors on subscribe instead of throwing here, so a chain built on fetchUser fails
            // through its normal onError path and no request is sent.
            obs = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber)
                {
                    subscriber.onError(new Throwable("Not connected"));
                }
            });
        }

        return obs;
    }

    public static Observable<String> refreshToken()
    {
        // The request sends an empty form body; the reply is meant for parseToken, which reads the
        // new token from its "token" object.
        String finalUrl = urlRefresh;

        RequestBody formBody = new FormBody.Builder
                ().build();

        return HTTPClient.getInstance().post(finalUrl, formBody);
    }

    /******************************************************************************************
     ** PARSING
     *******************************************************************************************/

    public static Observable<String> parseJSON(final JSONObject jObject)
    {
        // Work is deferred until subscription, so the Realm writes run on whatever thread
        // subscribes. onNext(null) carries no data and only signals that the write finished.
        return Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber)
            {
                try
                {
                    parseAndCreateUser(jObject);

                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
                catch (JSONException e)
                {
                    // An exception thrown inside parseAndCreateUser can leave its transaction
                    // begun but not committed, so it is cancelled before the error goes out.
                    RealmUtils.cancelTransactionIfNeeded();
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                catch (ParseException e)
                {
                    RealmUtils.cancelTransactionIfNeeded();
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Updates profile fields from a bare user object. Passing a null Realm makes createUser open
     * and commit its own transaction.
     */
    public static Observable<String> parseUpdateUser(final JSONObject jObject)
    {
        return Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber)
            {
                try
                {
                    createUser(jObject, null);

                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
                catch (JSONException e)
                {
                    RealmUtils.cancelTransactionIfNeeded();
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                catch (ParseException e)
                {
                    RealmUtils.cancelTransactionIfNeeded();
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    public static Observable<String> parseToken(final JSONObject jObject)
    {
        return Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber)
            {
                try
                {
                    // A reply without a usable "token" object still completes normally and leaves
                    // the stored token unchanged.
                    if (jObject.has("token") && !jObject.isNull("token"))
                    {
                        JSONObject jToken = jObject.getJSONObject("token");
                        updateToken(jToken);
                    }

                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
                catch (JSONException e)
                {
                    RealmUtils.cancelTransactionIfNeeded();
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                catch (ParseException e)
                {
                    RealmUtils.cancelTransactionIfNeeded();
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Runs inside its own transaction, and currentUser opens the same thread's default Realm, so
     * the returned User can be modified here. The refresh date is saved even when neither key is
     * present.
     */
    private static void updateToken(JSONObject jToken) throws JSONException, ParseException
    {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        final User user = UserManager.currentUser();

        if (jToken.has("access_token") && !jToken.isNull("access_token"))
        {
            user.setAccessToken(jToken.getString("access_token"));
        }

        if (jToken.has("expires") && !jToken.isNull("expires"))
        {
            // Expiry is day-precision text such as "31/12/2030", parsed as midnight at the start
            // of that day in the device's time zone; text that does not parse throws
            // ParseException up to parseToken.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date expires = formatter.parse(jToken.getString("expires"));
            if (expires != null)
            {
                user.setExpirationDate(expires);
            }
        }

        UserDefaults.updateLastRefreshTokenDate();
        realm.commitTransaction();
    }

    /**
     * Handles a login or signup reply: the top-level "user" object updates or creates the user,
     * and top-level "user_token" and "expires" set the token. When "user" is missing, any User
     * already stored receives the token.
     */
    private static void parseAndCreateUser(JSONObject jObject) throws JSONException, ParseException
    {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        User user = realm.where(User.class).findFirst();

        if (jObject.has("user") && !jObject.isNull("user"))
        {
            JSONObject jUser = jObject.getJSONObject("user");
            // The open Realm is passed in so createUser writes inside this transaction instead of
            // beginning a nested one, which Realm would reject.
            user = createUser(jUser, realm);
        }

        if (user != null)
        {
            if (jObject.has("user_token") && !jObject.isNull("user_token"))
            {
                user.setAccessToken(jObject.getString("user_token"));
            }

            if (jObject.has("expires") && !jObject.isNull("expires"))
            {
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                Date expires = formatter.parse(jObject.getString("expires"));

                if (expires != null)
                {
                    user.setExpirationDate(expires);
                }
            }
        }

        // Saving the refresh date here restarts the 12-hour window checked by isLocalRefreshNeeded
        // after every login.
        UserDefaults.updateLastRefreshTokenDate();
        realm.commitTransaction();
    }

    /**
     * Works in two modes: with a Realm, the caller owns the transaction; with null, this method
     * begins and commits its own. Returns null when no user is stored and the JSON has no
     * identifier.
     */
    private static User createUser(JSONObject jUser, Realm realm) throws JSONException, ParseException
    {
        boolean needToCommit = false;

        if (realm == null)
        {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            needToCommit = true;
        }

        // Only one user is kept: an existing record is always reused, even if the incoming
        // identifier differs, and the identifier is used only as the primary key on creation.
        User user = realm.where(User.class).findFirst();

        if (user == null && jUser.has("identifier") && !jUser.isNull("identifier"))
        {
            user = realm.createObject(User.class, jUser.getString("identifier"));
        }

        if (user != null)
        {
            if (jUser.has("firstname") && !jUser.isNull("firstname"))
            {
                user.setFirstName(jUser.getString("firstname"));
            }

            if (jUser.has("lastname") && !jUser.isNull("lastname"))
            {
                user.setLastName(jUser.getString("lastname"));
            }

            if (jUser.has("email") && !jUser.isNull("email"))
            {
                user.setEmail(jUser.getString("email"));
            }

            if (jUser.has("email") && !jUser.isNull("email"))
            {
                user.setEmail(jUser.getString("email"));
            }

            // All three course lists are reset on every profile update; they stay empty until
            // parseJSONUserCourse refills them from their own endpoints.
            user.setPurchases(new RealmList<Course>());
            user.setFavorites(new RealmList<Course>());
            user.setCourses(new RealmList<Course>());

            Subscription subscription = null;

            if (jUser.has("subscription_id") && !jUser.isNull("subscription_id"))
            {
                String subscriptionID = jUser.getString("subscription_id");
                // The subscription must already be stored locally under that identifier; if it is
                // not found, or the id is absent, the user ends up with no subscription.
                subscription = realm.where(Subscription.class).equalTo("identifier", subscriptionID).findFirst();
            }

            user.setSubscription(subscription);

            Date subscriptionExpirationDate = null;

            if (jUser.has("subscription_expiration") && !jUser.isNull("subscription_expiration"))
            {
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

                String expiration = jUser.getString("subscription_expiration");

                // An empty expiration string is treated the same as a missing one, so the saved
                // expiration becomes null instead of throwing a ParseException.
                if (!expiration.isEmpty())
                {
                    Date expires = formatter.parse(expiration);
                    subscriptionExpirationDate = expires;
                }
            }
            user.setSubscriptionExpiration(subscriptionExpirationDate);
        }

        if (needToCommit)
        {
            realm.commitTransaction();
        }

        return user;
    }

    /******************************************************************************************
     ** USER
     *******************************************************************************************/

    public static boolean isUserValid()
    {
        // True only when a user exists, its expiration date is after now and its access token is
        // non-null and non-empty. For example, a token expiring "01/01/2030" checked earlier than
        // that date counts as valid.
        Realm realm = Realm.getDefaultInstance();
        User user = realm.where(User.class).findFirst();

        Boolean isValid = false;

        if (user != null)
        {
            Date expirationDate = user.getExpirationDate();
            Date now = new Date();

            if (expirationDate.after(now) && user.getAccessToken() != null && !user.getAccessToken().equalsIgnoreCase(""))
            {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * Wipes the signed-in user together with the stored Stripe customer and card in one
     * transaction; courses and subscriptions stay.
     */
    public static void invalidateUser()
    {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        realm.delete(User.class);
        realm.delete(StripeCustomer.class);
        realm.delete(StripeCard.class);

        realm.commitTransaction();
    }

    /**
     * Returns false when no refresh date was ever saved. Example: a refresh 13 hours ago gives
     * 46,800,000 ms, which exceeds 43,200,000, so the result is true; one 11 hours ago gives
     * false.
     */
    public static boolean isLocalRefreshNeeded()
    {
        Boolean needed; needed = false;
        Date lastRefresh = UserDefaults.getLastRefreshTokenDate();
        Date now = new Date();

        if (lastRefresh != null)
        {
            if (now.getTime() - lastRefresh.getTime() > LOCAL_REFRESH_TIME)
            {
                needed = true;
            }
        }

        return needed;
    }

    /**
     * Connection means only that a User record exists; token expiry is checked separately by
     * isUserValid.
     */
    public static boolean isUserConnected()
    {
        return currentUser() != null;
    }

    /**
     * Only checks that a subscription is linked, not whether it has expired; the annual and
     * monthly checks below also compare the expiration date.
     */
    public static boolean hasSubscription()
    {
        boolean hasSub = false;

        if (isUserConnected())
        {
            User user = UserManager.currentUser();

            if (user.getSubscription() != null)
            {
                hasSub = true;
            }
        }

        return hasSub;
    }

    public static boolean hasAnnualSubscription()
    {
        boolean isValid = false;

        if (isUserConnected())
        {
            User user = UserManager.currentUser();
            Subscription sub = user.getSubscription();

            // Needs both the matching plan type and an expiration date after now. A user whose
            // annual plan lapsed yesterday gets false, and so does one with no stored expiration.
            if (sub != null && sub.getSubscriptionType() == Subscription.SubscriptionType.ANNUALLY)
            {
                Date now = new Date();

                if (user.getSubscriptionExpiration() != null)
                {
                    isValid = user.getSubscriptionExpiration().after(now);
                }
            }
        }

        return isValid;
    }

    public static boolean hasMonthlySubscription()
    {
        boolean isValid = false;

        if (isUserConnected())
        {
            User user = UserManager.currentUser();
            Subscription sub = user.getSubscription();

            if (sub != null && sub.getSubscriptionType() == Subscription.SubscriptionType.MONTHLY)
            {
                Date now = new Date();

                if (user.getSubscriptionExpiration() != null)
                {
                    isValid = user.getSubscriptionExpiration().after(now);
                }
            }
        }

        return isValid;
    }

    /**
     * Returns a live Realm object tied to the calling thread, or null when nobody is signed in.
     */
    public static User currentUser()
    {
        Realm realm = Realm.getDefaultInstance();
        User user = realm.where(User.class).findFirst();

        return user;
    }

    /**
     * With removeUser false the transaction is opened and committed without deleting anything.
     */
    public static void clearDatabase(Boolean removeUser)
    {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        if (removeUser)
        {
            realm.delete(User.class);
        }

        realm.commitTransaction();
    }

    /******************************************************************************************
     ** LISTS
     *******************************************************************************************/

    public static Observable<String> fetchUserCourses(UserCoursesType type)
    {
        String url = "";

        // PURCHASES has no break of its own and falls into default, which only breaks, so url
        // stays myPurchases. MY_COURSES_COMPLETED matches no case and keeps the initial empty url.
        switch (type)
        {
            case FAVORITES:
                url = myFavoritesURL;
                break;
            case MY_COURSES:
                url = myCoursesURL;
                break;
            case PURCHASES:
                url = myPurchases;
            default:
                break;
        }

        return HTTPClient.getInstance().get(url);
    }

    /**
     * Replaces one of the user's lists with the courses in the "elements" array, creating or
     * updating each Course in the same transaction through CourseManager.createOrUpdateCourse.
     * Entries it returns null for are skipped.
     */
    public static Observable<String> parseJSONUserCourse(final JSONObject jObject, final UserCoursesType type)
    {
        return Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber)
            {
                try
                {
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();

                    String elementsKey = "elements";

                    User user = UserManager.currentUser();
                    // A fresh list means the stored one is replaced completely; an empty or
                    // missing "elements" clears it.
                    RealmList<Course> courses = new RealmList<Course>();

                    if (jObject.has(elementsKey) && !jObject.isNull(elementsKey))
                    {
                        JSONArray jCourses = jObject.getJSONArray(elementsKey);

                        for (int index = 0; index < jCourses.length(); index++)
                        {
                            JSONObject jCourse = jCourses.getJSONObject(index);
                            Course course = CourseManager.createOrUpdateCourse(jCourse, realm);

                            if (course != null)
                            {
                                courses.add(course);
                            }
                        }
                    }

                    switch (type)
                    {
                        case FAVORITES:
                            user.setFavorites(courses);
                            break;
                        case MY_COURSES:
                            user.setCourses(courses);
                            break;
                        case PURCHASES:
                            // Purchased courses are flagged on the Course itself, and
                            // canDownloadCourse reads that flag.
                            for (Course c : courses)
                            {
                                c.setPurchased(true);
                            }
                            user.setPurchases(courses);
                        default:
                            break;
                    }

                    // The commit is guarded because the transaction may already have been closed
                    // by the time the work finishes.
                    if (realm.isInTransaction())
                    {
                        realm.commitTransaction();
                    }

                    subscriber.onNext("");
                    subscriber.onCompleted();
                }
                catch (JSONException e)
                {
                    RealmUtils.cancelTransactionIfNeeded();
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Returns null when nobody is signed in. MY_COURSES and MY_COURSES_COMPLETED read the same
     * stored list and split it on the completed flag.
     */
    public static RealmResults<Course> getResultsForUserCourseType(UserCoursesType type)
    {
        RealmResults<Course> courses = null;

        if (isUserConnected())
        {
            User user = currentUser();

            switch (type)
            {
                case FAVORITES:
                    courses = user.getFavorites().where().findAll();
                    break;

                case MY_COURSES:
                    courses = user.getCourses().sort("lastViewingDate", Sort.DESCENDING).where().equalTo("completed", false).findAll();
                    break;

                case PURCHASES:
                    courses = user.getPurchases().where().findAll();
                    break;

                case MY_COURSES_COMPLETED:
                    courses = user.getCourses().sort("lastViewingDate", Sort.DESCENDING).where().equalTo("completed", true).findAll();
                    break;

                default:
                    break;
            }
        }

        return courses;
    }

    /******************************************************************************************
     ** FAVORITES
     *******************************************************************************************/

    private static Observable<String> removeFromFavoriteRequest(String courseID)
    {
        // Relies on CourseManager.courseIDPlaceholder being the "{course_id}" token in the
        // template; otherwise replace leaves the URL unchanged.
        String url = favoriteURL.replace(CourseManager.courseIDPlaceholder, courseID);

        return HTTPClient.getInstance().delete(url);
    }

    private static Observable<String> addToFavoriteRequest(String courseID)
    {
        String url = favoriteURL.replace(CourseManager.courseIDPlaceholder, courseID);

        RequestBody formBody = new FormBody.Builder()
                .build();

        return HTTPClient.getInstance().post(url, formBody);
    }

    /**
     * Only sends the DELETE request; no local Realm data is changed here.
     */
    public static Observable<String> removeCourse(String courseID)
    {
        String url = deleteCourse.replace(CourseManager.courseIDPlaceholder, courseID);

        return HTTPClient.getInstance().delete(url);
    }

    /**
     * Marks the course as liked locally first so the UI can update at once, then posts the
     * favorite, waits 800 ms, reloads the full favorites list from the server and stores it. The
     * listener gets null on success or the error's localized message on failure, delivered on the
     * main thread.
     */
    public static void addToFavorites(String courseID, final RequestListener listener)
    {
        CourseManager.likeCourseByID(true, courseID);

        // The 800 ms delay runs between the add request's response and the re-fetch.
        addToFavoriteRequest(courseID).delay(800, TimeUnit.MILLISECONDS)
                .flatMap(s -> fetchUserCourses(UserCoursesType.FAVORITES))
                .flatMap(JSONParser::create)
                .flatMap(json -> parseJSONUserCourse(json, UserCoursesType.FAVORITES))
        .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onCompleted()
                    {
                        listener.onCompleted(null);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        listener.onCompleted(e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(String s)
                    {

                    }
                });
    }

    /**
     * Mirror of addToFavorites: the local like is cleared first, then the DELETE, the 800 ms delay
     * and the favorites reload run in the same order.
     */
    public static void removeFromFavorites(String courseID, final RequestListener listener)
    {
        CourseManager.likeCourseByID(false, courseID);

        removeFromFavoriteRequest(courseID).delay(800, TimeUnit.MILLISECONDS)
                .flatMap(s -> fetchUserCourses(UserCoursesType.FAVORITES))
                .flatMap(JSONParser::create)
                .flatMap(json -> parseJSONUserCourse(json, UserCoursesType.FAVORITES))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted()
                    {
                        listener.onCompleted(null);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        listener.onCompleted(e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(String s)
                    {

                    }
                });
    }

    /******************************************************************************************
     ** COURSE
     *******************************************************************************************/
    public static boolean canDownloadCourse(String courseID)
    {
        boolean canDownload = false;

        if (UserManager.hasAnnualSubscription())
        {
            canDownload = true;
        }
        else
        {
            if (courseID != null)
            {
                Realm realm = Realm.getDefaultInstance();
                Course course = realm.where(Course.class).findAll().where()
                                        .equalTo("identifier", courseID)
                                        .findFirst();
                if (course != null)
                {
                    canDownload = course.isPurchased();
                }
            }
        }

        return canDownload;
    }


}
