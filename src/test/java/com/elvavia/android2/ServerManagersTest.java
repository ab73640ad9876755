/*
 * Runs the app's managers end to end against a local HTTPS server and checks login, search paging,
 * favourites, lesson progress, Stripe customers and charges, and how the HTTP client treats 201
 * and 204 replies. Before each test, setUp forgets earlier activities and asks AppTestSupport for
 * a fresh server, so no test sees another's data. Manager calls return Observables. The result
 * helper turns each one into a single value or Throwable by waiting for it, so the tests read
 * asynchronous answers in a straight line. fetchCourse and search repeat the app's own chain of
 * JSONParser::create followed by the manager's parser.
 */
package com.elvavia.android2;

import com.elvavia.android2.Business.Managers.CourseManager;
import com.elvavia.android2.Business.Managers.LessonManager;
import com.elvavia.android2.Business.Managers.SearchManager;
import com.elvavia.android2.Business.Managers.SearchManager.SearchType;
import com.elvavia.android2.Business.Managers.SearchManager.SortType;
import com.elvavia.android2.Business.Managers.Stripe.StripeManager;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Business.Network.HTTPClient;
import com.elvavia.android2.Business.Network.JSONParser;
import com.elvavia.android2.Business.Network.StripeHTTPClient;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Utils.SearchResult;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.FormBody;
import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's managers against the running stand-in server and its Stripe API (issue 4), with the
 * app's Application running.
 */
@RunWith(AppTestRunner.class)
public class ServerManagersTest {

    @Before
    public void setUp() {
        AppTestSupport.forgetEarlierActivities();
        AppTestSupport.freshServer();
    }

    /** The last value the observable emits, or the Throwable it fails with. */
    private static Object result(Observable<?> observable) {
        AtomicReference<Object> result = new AtomicReference<>();
        // A null emission is stored as "" because a null reference means "no answer yet" to the
        // wait below. An error goes into the same reference, so callers cast to Throwable when
        // they expect a failure. If the observable completes empty, last() fails, which still ends
        // the wait.
        observable.last().subscribe(value -> result.set(value == null ? "" : value), result::set);
        // Blocks until a value or error has been stored.
        AppTestSupport.waitFor("the request", () -> result.get() != null);
        return result.get();
    }

    private static void fetchCourse(String courseID) {
        result(CourseManager.fetchDetailsForCourseID(courseID).flatMap(JSONParser::create)
                .flatMap(CourseManager::parseJSONCourse));
    }

    private static Set<String> search(SearchType type, String value, int offset) {
        // Pages hold at most 4 results, and the offset picks the first one.
        SearchResult found = (SearchResult) result(SearchManager.search(type, value, SortType.NONE, offset, 4)
                .flatMap(JSONParser::create).flatMap(SearchManager::parseSearch));
        // The IDs become a set so the comparisons do not depend on the order the server returns
        // them in.
        return new HashSet<>(Arrays.asList(found.results));
    }

    @Test
    public void loginWithTheRightPasswordStoresTheUserAndAWrongOneIsRefused() {
        AppTestSupport.logIn();
        assertEquals(AppTestSupport.EMAIL, UserManager.currentUser().getEmail());
        assertTrue(UserManager.isUserValid());

        // A wrong password makes the observable fail, and its message must be the app's
        // invalid-login string.
        Object refused = result(UserManager.login(AppTestSupport.EMAIL, "wrong"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_error_invalid_login),
                ((Throwable) refused).getMessage());
    }

    @Test
    public void searchByTextPagesByOffsetAndByCategory() {
        SearchResult firstPage = (SearchResult) result(SearchManager.search(SearchType.TEXT, "", SortType.NONE, 0, 4)
                .flatMap(JSONParser::create).flatMap(SearchManager::parseSearch));
        // There are 6 matches in all. Offset 0 gives 4 of them, and offset 4 gives the other 2.
        assertEquals(6, firstPage.resultCount);
        assertEquals(4, firstPage.results.length);
        Set<String> secondPage = search(SearchType.TEXT, "", 4);
        assertEquals(2, secondPage.size());
        // removeAll returns false only when nothing was removed, which proves the two pages share
        // no ID.
        assertFalse(new HashSet<>(Arrays.asList(firstPage.results)).removeAll(secondPage));

        assertEquals(new HashSet<>(Arrays.asList("4", "5")), search(SearchType.TEXT, "java", 0));
        assertEquals(new HashSet<>(Arrays.asList("4", "5")), search(SearchType.CATEGORY, "2", 0));
        // The lookup uses no fetch of its own, so it depends on the search above having stored
        // course 4 where findCourseByID finds it.
        assertEquals("Java pour débutants", CourseManager.findCourseByID("4").getTitle());
    }

    @Test
    public void aFavouriteIsAddedThenRemoved() {
        AppTestSupport.logIn();
        // The course is fetched first so that findCourseByID can find it when its liked flag is
        // checked.
        fetchCourse("2");
        AtomicReference<String> done = new AtomicReference<>();

        // String.valueOf turns a null error into "null", so success still ends the wait and can be
        // told apart from a failure.
        UserManager.addToFavorites("2", error -> done.set(String.valueOf(error)));
        AppTestSupport.waitFor("the favourite", () -> done.get() != null);
        assertEquals("null", done.get());
        assertEquals(1, UserManager.currentUser().getFavorites().size());
        assertTrue(CourseManager.findCourseByID("2").isLiked());

        // The reference is cleared, or the next wait would end at once on the first answer.
        done.set(null);
        UserManager.removeFromFavorites("2", error -> done.set(String.valueOf(error)));
        AppTestSupport.waitFor("the removal", () -> done.get() != null);
        assertEquals("null", done.get());
        assertEquals(0, UserManager.currentUser().getFavorites().size());
        assertFalse(CourseManager.findCourseByID("2").isLiked());
    }

    @Test
    public void lessonsMarkedSeenRaiseTheCourseProgressHereAndOnTheServer() {
        AppTestSupport.logIn();
        fetchCourse("1");
        // Progress starts at 0 in a fresh server and rises with each lesson marked seen.
        assertEquals(0, CourseManager.findCourseByID("1").getProgress());

        LessonManager.markLessonAsSeen("111");
        int afterOne = CourseManager.findCourseByID("1").getProgress();
        assertTrue(afterOne > 0);
        LessonManager.markLessonAsSeen("112");
        int afterTwo = CourseManager.findCourseByID("1").getProgress();
        assertTrue(afterTwo > afterOne);

        // The server learns of both lessons and answers the same progress.
        AppTestSupport.waitFor("the server's progress", () -> CourseManager.fetchDetailsForCourseID("1")
                .flatMap(JSONParser::create).toBlocking().single().optInt("progress") == afterTwo);
    }

    @Test
    public void aChargeIsRefusedByTheStripeStandIn() throws Exception {
        AppTestSupport.logIn();
        AtomicReference<Object> token = new AtomicReference<>();
        // The card expires next year, so its date never counts as past. The callback stores either
        // the token ID or the exception. If it stores an error, the wait still ends and the cast
        // below fails the test.
        new Stripe(RuntimeEnvironment.getApplication(), StripeHTTPClient.STRIPE_PUBLISHABLE_KEY).createToken(
                new Card("4242424242424242", 12, Calendar.getInstance().get(Calendar.YEAR) + 1, "123"),
                new TokenCallback() {
                    @Override
                    public void onSuccess(Token t) {
                        token.set(t.getId());
                    }

                    @Override
                    public void onError(Exception error) {
                        token.set(error);
                    }
                });
        AppTestSupport.waitFor("the card token", () -> token.get() != null);
        String customerID = (String) result(StripeManager.createCustomer((String) token.get(), AppTestSupport.EMAIL)
                .flatMap(JSONParser::create).flatMap(StripeManager::parseJSONStripeCustomer));
        // Creating the customer must also attach it, with its default card, to the logged-in user.
        assertEquals("4242", UserManager.currentUser().getStripeCustomer().getDefaultCard().getLast4Digits());

        // The charge is expected to fail, with the card-declined message carried by the Throwable.
        Object charge = result(StripeManager.chargeCustomer(customerID, 5200, "\"Paiement pour la formation : Test\""));
        assertEquals("Your card was declined.", ((Throwable) charge).getMessage());
    }

    @Test
    public void createdAndNoContentRepliesAreSuccesses() throws Exception {
        // A server on another port of the stand-in's host, with its certificate, that answers
        // "created" with 201 and a body and anything else with 204 and none.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The PKCS12 keystore and its password open the certificate for this server.
        try (InputStream in = new FileInputStream("target/stub.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source leave the JDK defaults in place.
        ssl.init(keys.getKeyManagers(), null, null);
        String host = System.getProperty("elvavia.server", "localhost");
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(host), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("created")) {
                // The length 2 is the byte count of "{}".
                exchange.sendResponseHeaders(201, 2);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write("{}".getBytes("UTF-8"));
                }
            } else {
                // A length of -1 sends no body at all.
                exchange.sendResponseHeaders(204, -1);
            }
            // Closing the exchange ends the reply, so the client is not kept waiting.
            exchange.close();
        });
        server.start();
        try {
            String base = "https://" + host + ":" + server.getAddress().getPort() + "/";
            assertEquals("{}", result(HTTPClient.getInstance().post(base + "created", new FormBody.Builder().build())));
            // An empty 204 reply must still succeed. It arrives as "" rather than a Throwable.
            assertEquals("", result(HTTPClient.getInstance().delete(base + "myFavorites/2")));
        } finally {
            // The server stops with no delay, and it sits in finally so the port is freed even
            // when an assertion fails.
            server.stop(0);
        }
    }
}
