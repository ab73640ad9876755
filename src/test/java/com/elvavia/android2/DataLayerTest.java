/*
 * Tests the app's persistence managers against the default Realm of the running application, and
 * how image rotation is read from a media content provider. Most tests feed JSON to a manager,
 * either blocking on the observable it returns or collecting how that observable ends, and then
 * read the store back through the managers' finders. The rules checked are these: a failed parse
 * leaves no open transaction and no partial writes; a later configuration drops the categories it
 * omits but keeps the sections it does not name; and helpers that open the default Realm release
 * it. The rotation tests register a stub provider whose static cursor, replaced by mediaStore
 * before each check, is what every query returns.
 */
package com.elvavia.android2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.elvavia.android2.Business.Managers.CategoryManager;
import com.elvavia.android2.Business.Managers.ChapterManager;
import com.elvavia.android2.Business.Managers.ConfigurationManager;
import com.elvavia.android2.Business.Managers.CourseManager;
import com.elvavia.android2.Business.Managers.EditorManager;
import com.elvavia.android2.Business.Managers.HomeManager;
import com.elvavia.android2.Business.Managers.LessonManager;
import com.elvavia.android2.Business.Managers.ProductManager;
import com.elvavia.android2.Business.Managers.ReviewsManager;
import com.elvavia.android2.Business.Managers.SubscriptionManager;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Business.Managers.Stripe.StripeManager;
import com.elvavia.android2.Model.Category;
import com.elvavia.android2.Model.Chapter;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.Model.DownloadedVideo;
import com.elvavia.android2.Model.Lesson;
import com.elvavia.android2.Utils.BitmapTool;
import com.elvavia.android2.Utils.RealmUtils;
import com.elvavia.android2.Utils.Video.EncryptedVideoDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.text.ParseException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The data layer (issue 3) through the app's own managers, on the Realm store of the running
 * Application.
 */
@RunWith(AppTestRunner.class)
public class DataLayerTest {

    /**
     * Base configuration with one subscription, categories 1 and 2, and empty product and editor
     * lists; the tests apply it first and compare later states against it.
     */
    private static final String CONFIGURATION = "{\"subscriptions\":[{\"identifier\":\"1\",\"name\":\"Annuel\",\"price\":199}],"
            + "\"categories\":[{\"identifier\":\"1\",\"title\":\"Bureautique\"},{\"identifier\":\"2\",\"title\":\"Développement\"}],"
            + "\"products\":[],\"editors\":[]}";

    private static void parseConfiguration(String json) throws Exception {
        // single() blocks until the observable emits exactly one item. With RxJava's blocking
        // operators, a checked error such as JSONException comes back wrapped in a
        // RuntimeException, which is why the failure test inspects getCause().
        ConfigurationManager.parseJSON(new JSONObject(json)).toBlocking().single();
    }

    /**
     * Reads titles through ConfigurationManager's own category list, while some tests cross-check
     * against CategoryManager.fetchAllCategories(), so both views must agree after each parse.
     */
    private static List<String> categoryTitles() {
        List<String> titles = new ArrayList<>();
        for (Category category : ConfigurationManager.getCategories()) {
            titles.add(category.getTitle());
        }
        return titles;
    }

    @Test
    public void configurationIsStoredAndACategoryLeftOutIsRemoved() throws Exception {
        parseConfiguration(CONFIGURATION);
        assertEquals("Annuel", ConfigurationManager.fetchLocalConfiguration().getSubscriptions().get(0).getName());
        assertEquals("[Bureautique, Développement]", categoryTitles().toString());

        // This configuration names only category 2, so category 1 must vanish from both views.
        // Subscriptions are absent from this JSON rather than empty.
        parseConfiguration("{\"categories\":[{\"identifier\":\"2\",\"title\":\"Développement\"}]}");
        assertEquals("[Développement]", categoryTitles().toString());
        assertEquals(1, CategoryManager.fetchAllCategories().size());
        // The sections the second configuration does not name are kept.
        assertEquals(1, ConfigurationManager.fetchLocalConfiguration().getSubscriptions().size());
    }

    @Test
    public void courseChaptersComeBackSortedWithTheirLessonsLinked() throws Exception {
        // Chapters arrive out of order (72 before 71), and so do the lessons of chapter 71 (712
        // before 711), so the sorted reads below prove that ordering comes from the order field
        // and not from insertion.
        CourseManager.parseJSONCourse(new JSONObject("{\"identifier\":\"7\",\"title\":\"Java\",\"chapters\":["
                + "{\"identifier\":\"72\",\"title\":\"Second\",\"order\":2,\"lessons\":[{\"identifier\":\"721\",\"order\":1,\"duration\":60}]},"
                + "{\"identifier\":\"71\",\"title\":\"First\",\"order\":1,\"lessons\":[{\"identifier\":\"712\",\"order\":2},{\"identifier\":\"711\",\"order\":1}]}]}"))
                .toBlocking().single();

        Course course = CourseManager.findCourseByID("7");
        RealmResults<Chapter> chapters = course.getChapters().sort("order");
        assertEquals("First", chapters.get(0).getTitle());
        assertEquals("Second", chapters.get(1).getTitle());
        // assertSame checks identity, so the back-link from a chapter must yield the very course
        // object returned by findCourseByID.
        assertSame(course, chapters.get(0).getCourse());
        assertEquals("711", chapters.get(0).getLessons().sort("order").get(0).getIdentifier());
        for (Chapter chapter : chapters) {
            for (Lesson lesson : chapter.getLessons()) {
                assertSame(chapter, lesson.getChapter());
            }
        }
    }

    @Test
    public void aResultsListenerFiresAfterACommit() throws Exception {
        parseConfiguration(CONFIGURATION);
        RealmResults<Category> categories = CategoryManager.fetchAllCategories();
        AtomicInteger calls = new AtomicInteger();
        // The listener only counts calls; the wait below expects exactly one notification for the
        // whole second parse.
        categories.addChangeListener(results -> calls.incrementAndGet());

        parseConfiguration("{\"categories\":[{\"identifier\":\"1\",\"title\":\"Tableurs\"},{\"identifier\":\"2\",\"title\":\"Développement\"}]}");
        AppTestSupport.waitFor("the listener", () -> calls.get() == 1);
        // Category 1, renamed to "Tableurs", now comes after category 2, so these results follow
        // the titles and not the identifiers.
        assertEquals("Développement", categories.get(0).getTitle());
        assertEquals("Tableurs", categories.get(1).getTitle());
    }

    @Test
    public void aFailedParseCancelsItsTransactionAndLeavesTheStoreAsItWas() throws Exception {
        parseConfiguration(CONFIGURATION);
        // The subscriptions are cleared and a category is added before the bad entry throws.
        try {
            // The empty subscriptions list and category 9 are both applied before the string "bad"
            // is reached, so only a rollback of the whole transaction restores the store.
            parseConfiguration("{\"subscriptions\":[],\"categories\":[{\"identifier\":\"9\",\"title\":\"Nouveau\"},\"bad\"]}");
            fail("the bad category should fail the parse");
        } catch (RuntimeException expected) {
            assertTrue(expected.getCause() instanceof org.json.JSONException);
        }

        // One subscription and the original two categories mean neither the clearing nor the
        // insertion of category 9 survived the failure.
        assertEquals(1, ConfigurationManager.fetchLocalConfiguration().getSubscriptions().size());
        assertEquals("[Bureautique, Développement]", categoryTitles().toString());
        assertEquals(2, CategoryManager.fetchAllCategories().size());
        for (Category category : CategoryManager.fetchAllCategories()) {
            assertTrue(!category.isRemoved());
        }
    }

    /** What the observable ends with, on this thread: its error, or "completed" (null if neither). */
    private static Object end(Observable<?> observable) {
        AtomicReference<Object> end = new AtomicReference<>();
        // onNext values are ignored; onError stores the Throwable itself, so callers test the
        // result with instanceof against the exception type. The result is read right after
        // subscribe, so only an observable that ends synchronously yields anything but null.
        observable.subscribe(value -> { }, end::set, () -> end.set("completed"));
        return end.get();
    }

    private static void assertNoTransactionLeft() {
        // Opens a default instance just to ask whether a transaction is still in progress.
        assertFalse(Realm.getDefaultInstance().isInTransaction());
    }

    @Test
    public void anEntryWithoutIdentifierIsSkippedAndLeavesNoTransactionOpen() throws Exception {
        // Carries both title and name so that every manager below finds its usual text field but
        // no identifier.
        JSONObject noIdentifier = new JSONObject("{\"title\":\"Sans identifiant\",\"name\":\"Sans identifiant\"}");
        // Each create-or-update call gets null as its second argument and must return null without
        // leaving a transaction open.
        assertNull(CourseManager.createOrUpdateCourse(noIdentifier, null));
        assertNoTransactionLeft();
        assertNull(EditorManager.createOrUpdateEditor(noIdentifier, null));
        assertNoTransactionLeft();
        assertNull(HomeManager.createOrUpdateSection(noIdentifier, null));
        assertNoTransactionLeft();
        assertNull(LessonManager.createOrUpdateLesson(noIdentifier, null));
        assertNoTransactionLeft();
        assertNull(ProductManager.createOrUpdateProduct(noIdentifier, null));
        assertNoTransactionLeft();
        assertNull(ReviewsManager.createOrUpdateReview(noIdentifier, null));
        assertNoTransactionLeft();
        assertNull(StripeManager.createOrUpdateCustomer(noIdentifier, null));
        assertNoTransactionLeft();
        assertNull(StripeManager.createOrUpdateCard(noIdentifier, null));
        assertNoTransactionLeft();
        assertNull(CategoryManager.createOrUpdateCategory(noIdentifier, null));
        assertNoTransactionLeft();
        assertNull(ChapterManager.createOrUpdateChapter(noIdentifier, null));
        assertNoTransactionLeft();

        // A successful parse after all the skipped entries shows the store still accepts a new
        // transaction.
        parseConfiguration(CONFIGURATION);
        assertEquals("[Bureautique, Développement]", categoryTitles().toString());
    }

    @Test
    public void aMalformedEntryCancelsTheTransactionAndReachesTheSubscriber() throws Exception {
        try {
            // Called directly rather than through an observable, so the JSONException is thrown to
            // the caller unwrapped.
            SubscriptionManager.createOrUpdateSubscription(new JSONObject("{\"identifier\":\"5\",\"price\":\"gratuit\"}"), null);
            fail("a price that is not a number should fail");
        } catch (JSONException expected) {
            assertNoTransactionLeft();
        }
        // No subscription with identifier 5 may remain after the failed write.
        assertNull(SubscriptionManager.findSubscriptionByID("5"));

        // The observable-based parsers must deliver their JSONException to onError instead of
        // throwing, and still close the transaction.
        assertTrue(end(StripeManager.parseJSONStripeCustomer(new JSONObject("{\"id\":\"cus_1\",\"sources\":\"aucune\"}"))) instanceof JSONException);
        assertNoTransactionLeft();
        assertTrue(end(StripeManager.parseJSONStripeCard(new JSONObject("{\"id\":\"card_1\",\"exp_month\":\"décembre\"}"))) instanceof JSONException);
        assertNoTransactionLeft();
        // The first element is valid and the second is not, so the null lookup that follows proves
        // that course 8 from the valid element was rolled back too.
        assertTrue(end(CourseManager.parseJSONSuggestionsForCourse(new JSONObject("{\"elements\":[{\"identifier\":\"8\"},\"bad\"]}"), "7")) instanceof JSONException);
        assertNoTransactionLeft();
        assertNull(CourseManager.findCourseByID("8"));
        assertTrue(end(UserManager.parseJSONUserCourse(new JSONObject("{\"elements\":[{\"identifier\":\"9\"},\"bad\"]}"),
                UserManager.UserCoursesType.FAVORITES)) instanceof JSONException);
        assertNoTransactionLeft();
        assertNull(CourseManager.findCourseByID("9"));

        parseConfiguration(CONFIGURATION);
        assertEquals("[Bureautique, Développement]", categoryTitles().toString());
    }

    @Test
    public void anUnreadableDateEndsTheParseWithItsError() throws Exception {
        // The review parser rejects a day-first, slash-separated date, while the user parser below
        // accepts that form, so the two parsers expect different formats.
        assertTrue(end(ReviewsManager.parseJSONForCourse(new JSONObject(
                "{\"elements\":[{\"identifier\":\"1\",\"created_at\":\"17/12/2026\"}]}"), "7")) instanceof ParseException);
        // A year-first, dashed expiry fails the login parse, and no current user may be left
        // behind.
        assertTrue(end(UserManager.parseJSON(new JSONObject(
                "{\"user\":{\"identifier\":\"1\"},\"user_token\":\"jeton\",\"expires\":\"2027-12-31\"}"))) instanceof ParseException);
        assertNull(UserManager.currentUser());
        assertTrue(end(UserManager.parseUpdateUser(new JSONObject(
                "{\"identifier\":\"1\",\"subscription_expiration\":\"2027-12-31\"}"))) instanceof ParseException);
        assertNull(UserManager.currentUser());

        // The same login with the slash form completes, which gives the token checks below a
        // current user to update.
        assertEquals("completed", end(UserManager.parseJSON(new JSONObject(
                "{\"user\":{\"identifier\":\"1\"},\"user_token\":\"jeton\",\"expires\":\"31/12/2027\"}"))));
        assertEquals("completed", end(UserManager.parseToken(new JSONObject(
                "{\"token\":{\"access_token\":\"second\",\"expires\":\"31/12/2027\"}}"))));
        assertEquals("second", UserManager.currentUser().getAccessToken());
        // A token update with an unreadable expiry must fail without replacing the access token
        // stored by the previous update.
        assertTrue(end(UserManager.parseToken(new JSONObject(
                "{\"token\":{\"access_token\":\"third\",\"expires\":\"2027-12-31\"}}"))) instanceof ParseException);
        assertNoTransactionLeft();
        assertEquals("second", UserManager.currentUser().getAccessToken());
    }

    @Test
    public void aChapterAfterAnEmptyOneHasNoPreviousLesson() throws Exception {
        // Chapter 82 has no lessons, so the first lesson of chapter 83 sits right after an empty
        // chapter while chapter 81 still holds a lesson.
        CourseManager.parseJSONCourse(new JSONObject("{\"identifier\":\"8\",\"title\":\"Excel\",\"chapters\":["
                + "{\"identifier\":\"81\",\"order\":1,\"lessons\":[{\"identifier\":\"811\",\"order\":1}]},"
                + "{\"identifier\":\"82\",\"order\":2,\"lessons\":[]},"
                + "{\"identifier\":\"83\",\"order\":3,\"lessons\":[{\"identifier\":\"831\",\"order\":1}]}]}"))
                .toBlocking().single();

        Course course = CourseManager.findCourseByID("8");
        // After sorting by order, index 2 is chapter 83, and its only lesson is 831.
        Lesson third = course.getChapters().sort("order").get(2).getLessons().first();
        // The expected result is null even though lesson 811 exists two chapters back.
        assertNull(course.previousLesson(third));
        assertFalse(course.hasPreviousLesson(third));
    }

    /** The helpers that open the default Realm close it again, so it closes with its last user. */
    @Test
    public void helpersCloseTheRealmTheyOpen() throws Exception {
        // Collects the names of the steps that left the Realm open, so one failing run reports
        // every offender at once.
        List<String> leaving = new ArrayList<>();
        leavesRealmOpen(leaving, "RealmUtils", RealmUtils::cancelTransactionIfNeeded);
        leavesRealmOpen(leaving, "progress", () -> DownloadedVideo.updateProgressForVideo("none", 50));
        leavesRealmOpen(leaving, "progress event", () -> DownloadedVideo.notifyProgressForVideoID("none", 50));
        leavesRealmOpen(leaving, "video source", () -> {
            DataSource source = new EncryptedVideoDataSource(RuntimeEnvironment.getApplication(), "none");
            // The video source is opened with a DataSpec whose URI is null and is then closed.
            source.open(new DataSpec(null));
            source.close();
        });
        assertEquals("[]", leaving.toString());
    }

    /**
     * Unlike Runnable, this may throw checked exceptions such as the I/O errors from the video
     * source's open.
     */
    private interface Step {
        void run() throws Exception;
    }

    /** Runs the step on a thread that holds the default Realm, and names it if closing that left it open. */
    private static void leavesRealmOpen(List<String> leaving, String name, Step step) throws InterruptedException {
        // Holds either the Boolean validity of the results or the Throwable thrown inside the
        // thread.
        AtomicReference<Object> open = new AtomicReference<>();
        // A separate thread gives the check its own Realm instance, so the count of open
        // references is not shared with the test thread.
        Thread thread = new Thread(() -> {
            try {
                Realm realm = Realm.getDefaultInstance();
                // These results stay valid only while some reference to this thread's Realm
                // remains open. If the step released everything it opened, closing the instance at
                // the next lines invalidates them.
                RealmResults<Category> results = realm.where(Category.class).findAll();
                step.run();
                realm.close();
                open.set(results.isValid());
            } catch (Throwable e) {
                // Failures are captured instead of left to escape the thread, because an exception
                // there would not fail the test on its own.
                open.set(e);
            }
        });
        thread.start();
        // join() makes the value set inside the thread visible here before it is read.
        thread.join();
        if (open.get() instanceof Throwable) {
            throw new AssertionError((Throwable) open.get());
        }
        // A true value means the results outlived the close, so the step still held a reference to
        // the Realm.
        if ((Boolean) open.get()) {
            leaving.add(name);
        }
    }

    /** A gallery image, which EXIF cannot read by its path, takes MediaStore's orientation. */
    @Test
    public void galleryImageRotationComesFromMediaStore() {
        // The row values follow the column order: the file path first, then an orientation of 90.
        mediaStore(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION}, "/sdcard/DCIM/5.jpg", 90);
        assertEquals(90, BitmapTool.getImageRotation(RuntimeEnvironment.getApplication(), GALLERY_IMAGE));
    }

    @Test
    public void noRowOrNoOrientationColumnMeansNoRotation() {
        // The columns are present but there is no row, so the expected rotation is 0.
        mediaStore(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION});
        assertEquals(0, BitmapTool.getRotationFromMediaStore(RuntimeEnvironment.getApplication(), GALLERY_IMAGE));
        // The row exists but lacks the orientation column, and 0 is again expected.
        mediaStore(new String[]{MediaStore.Images.Media.DATA}, "/sdcard/DCIM/5.jpg");
        assertEquals(0, BitmapTool.getRotationFromMediaStore(RuntimeEnvironment.getApplication(), GALLERY_IMAGE));
    }

    /**
     * Its authority, media, matches the name under which mediaStore creates the provider, so
     * queries on this URI reach MediaProvider.
     */
    private static final Uri GALLERY_IMAGE = Uri.parse("content://media/external/images/media/5");

    /** Registers a media store that answers with these columns and, if given, one row. */
    private static void mediaStore(String[] columns, Object... row) {
        // Builds the provider afresh on each call under the media authority before the static
        // cursor is replaced.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        // The cursor is static, so it is shared with whichever provider instance answers the
        // query, and each call overwrites the previous one.
        MediaProvider.cursor = new MatrixCursor(columns);
        if (row.length > 0) {
            MediaProvider.cursor.addRow(row);
        }
    }

    /** The media store of the device, answering each query with the cursor set. */
    public static class MediaProvider extends ContentProvider {
        static MatrixCursor cursor;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores the URI, projection and selection, so the columns chosen in mediaStore alone
            // decide what the reader sees, and every query receives the same cursor object.
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations answer with null or zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
