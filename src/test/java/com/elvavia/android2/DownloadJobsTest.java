/*
 * Robolectric tests that drive offline lesson downloads through the real activities against a stub
 * server, then check the Realm rows and the files on disk. Each test logs in a user who owns
 * chosen courses, sets the simulated network, opens a course page and taps lesson or course
 * download buttons. It then polls with waitFor until the download queue reaches the expected
 * state. StubServer.videoHandler decides, per requested video file, whether the server serves it.
 * A CountDownLatch awaited inside that handler keeps a download in DOWNLOADING, so a test can
 * cancel, interrupt or cut the network mid-transfer, and the test's finally block releases it. The
 * helpers find views by their shown text, so they only see what the current screen has laid out.
 */
package com.elvavia.android2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.elvavia.android2.Business.Managers.CourseManager;
import com.elvavia.android2.Business.Network.HTTPClient;
import com.elvavia.android2.Model.DownloadedVideo;
import com.elvavia.android2.Model.VideoChunk;
import com.elvavia.android2.UI.Activities.CourseDetails.CourseDetailsActivity;
import com.elvavia.android2.UI.Activities.Home.HomeActivity;
import com.elvavia.android2.UI.Activities.OnBoarding.LoginActivity;
import com.elvavia.android2.UI.Utils.CourseHorizontalCardView;
import com.elvavia.android2.UI.Views.Courses.CourseDownloadedView;
import com.elvavia.android2.UI.Views.Details.ChaptersView;
import com.elvavia.android2.Utils.UserDefaults;
import com.elvavia.android2.Utils.Video.CryptoUtils;
import com.elvavia.android2.Utils.Video.VideoDecryptFactory;
import com.elvavia.android2.Utils.Video.VideoDownloadQueue;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import io.realm.Realm;
import io.realm.RealmQuery;
import stubserver.StubServer;

import static com.elvavia.android2.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads for offline viewing (J31-J38) and the crypto migration (J59), from the course page of
 * course 6, which the user owns (bought through the server API in setup: buying is not tested here).
 */
@RunWith(AppTestRunner.class)
public class DownloadJobsTest {

    private static final String COURSE = "Retouche photo essentielle";
    private static final String OTHER_COURSE = "Java : programmation objet";

    /**
     * Bytes of the stub lesson file, read again before each test; downloaded and decrypted data is
     * compared with them, and the migration test sizes its chunk from their length.
     */
    private static byte[] served;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.forgetEarlierActivities();
        AppTestSupport.freshServer();
        // Read after the server is reset, so each test compares against the file as it is on disk
        // for that run.
        served = Files.readAllBytes(Paths.get("stubs/data/lesson.mp4"));
    }

    // J31
    @Test
    public void downloadsALessonAsEncryptedChunks() throws Exception {
        CourseDetailsActivity details = openOwnedCourse();
        DownloadedVideo video = download(details, "Recadrer", "611");

        // Size equal to the file length, progress 100 and one chunk together mean the whole stub
        // file fits into a single chunk.
        assertEquals(served.length, video.getFileSize());
        assertEquals(100, video.getDownloadProgress());
        assertEquals(1, video.getChunks().size());
        // A chunk's data field holds its file name inside the video's folder, not the bytes
        // themselves.
        File chunk = new File(folder(video), video.getChunks().first().getData());
        byte[] stored = Files.readAllBytes(chunk.toPath());
        // ISO-8859-1 maps every byte to exactly one char, so a text search over raw bytes is
        // possible; the four-letter marker must be absent from what is stored.
        assertFalse(new String(stored, "ISO-8859-1").contains("mvhd"));
        // Decrypting with the default IV must give back exactly the served bytes, so the data is
        // stored encrypted but unchanged.
        assertArrayEquals(served, CryptoUtils.decrypt(stored));
    }

    // J31 gates: a user without the course, then Wi-Fi-only download on mobile data
    @Test
    public void downloadNeedsTheCourseAndWifi() {
        // Only course 6 is bought, so OTHER_COURSE is a course the user does not own.
        logIn("6");
        network(ConnectivityManager.TYPE_WIFI);
        HomeActivity home = AppTestSupport.startAppUntil(HomeActivity.class);
        CourseDetailsActivity notOwned = open(home, OTHER_COURSE);
        lessonButton(notOwned, "Définir une classe").performClick();
        dialogShows("Abonnement annuel requis");
        // Back to the home screen, so the next open call finds the owned course's card there.
        notOwned.onBackPressed();

        CourseDetailsActivity owned = open(home, COURSE);
        // Mobile data is set after the page has opened, so the Wi-Fi gate is met on the tap rather
        // than while the page loads.
        network(ConnectivityManager.TYPE_MOBILE);
        lessonButton(owned, "Recadrer").performClick();
        dialogShows("Wi-Fi requis");
        // The whole-course download asks for confirmation first and checks Wi-Fi only after
        // "Continuer".
        owned.findViewById(R.id.downloadCourse).performClick();
        tap(ShadowDialog.getLatestDialog(), "Continuer");
        dialogShows("Wi-Fi requis");
        // Passing null counts rows in every state: no refused attempt may leave a DownloadedVideo
        // behind.
        assertEquals(0, videos(null));
    }

    // J31 gate: a guest
    @Test
    public void guestIsAskedToLogIn() {
        // Gives the shadow media player default media info for any data source; without a provider
        // the shadow has no info for a source it was not told about.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        network(ConnectivityManager.TYPE_WIFI);
        LoginActivity login = AppTestSupport.startAppUntil(LoginActivity.class);
        // Skipping onboarding leaves the app without an account, which is the guest case.
        login.findViewById(R.id.onBoardingSkipButton).performClick();
        CourseDetailsActivity details = open(AppTestSupport.next(HomeActivity.class), COURSE);

        lessonButton(details, "Recadrer").performClick();
        dialogShows("Connexion requise");
        details.findViewById(R.id.downloadCourse).performClick();
        dialogShows("Connexion requise");
    }

    // J31 error path: the server refuses the video; the queue tries twice, then drops the video.
    @Test
    public void failedDownloadIsRetriedOnceThenDropped() {
        AtomicInteger asked = new AtomicInteger();
        CourseDetailsActivity details = openOwnedCourse();
        // Every other video is served; each request for 612.mp4 is counted and refused.
        StubServer.videoHandler = name -> {
            if (!name.equals("612.mp4")) {
                return true;
            }
            asked.incrementAndGet();
            return false;
        };
        lessonButton(details, "Exposition et contraste").performClick();
        allowStorage(details);

        // Waits for both the second refusal and the removal of the row, then checks that no third
        // request came in by that point.
        waitFor("the second try to fail", () -> asked.get() == 2 && video("612") == null);
        assertEquals(2, asked.get());
    }

    /** Opens the owned course and starts the download of "Recadrer", which the server holds until gate opens. */
    private CourseDetailsActivity startHeldDownload(CountDownLatch gate) {
        CourseDetailsActivity details = openOwnedCourse();
        StubServer.videoHandler = name -> gate.await(20, TimeUnit.SECONDS);
        lessonButton(details, "Recadrer").performClick();
        allowStorage(details);
        waitFor("the download to run", () -> video("611") != null
                && video("611").getState() == DownloadedVideo.State.DOWNLOADING);
        return details;
    }

    // J32
    @Test
    public void cancelsARunningDownload() {
        CountDownLatch gate = new CountDownLatch(1);
        try {
            CourseDetailsActivity details = startHeldDownload(gate);
            // The folder is taken while the row still exists, since folder() needs the video's
            // identifier.
            File folder = folder(video("611"));
            assertTrue(folder.exists());

            // On a running download the same button asks to cancel rather than to start.
            lessonButton(details, "Recadrer").performClick();
            tap(ShadowDialog.getLatestDialog(), "Confirmer");
            // Both the row and its folder must go; the folder is checked through the File kept
            // from before.
            waitFor("the video to go", () -> video("611") == null && !folder.exists());
            assertEquals(0, videos(null));
        } finally {
            // Frees the held request even when an assertion failed.
            gate.countDown();
        }
    }

    // J33
    @Test
    public void deletesADownloadedLesson() {
        CourseDetailsActivity details = openOwnedCourse();
        File folder = folder(download(details, "Recadrer", "611"));

        // On a finished download the button asks to delete instead.
        lessonButton(details, "Recadrer").performClick();
        dialogShows("Supprimer cette vidéo téléchargée ?");
        tap(ShadowDialog.getLatestDialog(), "Supprimer");
        assertNull(video("611"));
        assertFalse(folder.exists());
    }

    // J34, J37
    @Test
    public void downloadsAndDeletesAWholeCourse() {
        CourseDetailsActivity details = openOwnedCourse();
        details.findViewById(R.id.downloadCourse).performClick();
        dialogShows("Télécharger toutes les vidéos de ce cours ?");
        tap(ShadowDialog.getLatestDialog(), "Continuer");
        allowStorage(details);
        // Course 6 has six lessons; all must reach DOWNLOADED.
        waitFor("six lessons", () -> videos(DownloadedVideo.State.DOWNLOADED) == 6);

        details.findViewById(R.id.downloadCourse).performClick();
        dialogShows("Supprimer toutes les vidéos téléchargées de ce cours ?");
        tap(ShadowDialog.getLatestDialog(), "Supprimer les vidéos");
        waitFor("the videos to go", () -> videos(null) == 0);
        // The downloads root ends empty, so deleting the course removes the folder of each video
        // as well as its row.
        assertEquals(0, new File(VideoDownloadQueue.elvaviaFolderPath).list().length);
    }

    // J34: a course partly downloaded offers to resume; running downloads can be interrupted.
    @Test
    public void resumesThenInterruptsACourseDownload() {
        CountDownLatch gate = new CountDownLatch(1);
        try {
            CourseDetailsActivity details = openOwnedCourse();
            // One lesson is finished before the server is held, making the course partly
            // downloaded, which turns the course button's choice into "resume".
            download(details, "Recadrer", "611");
            StubServer.videoHandler = name -> gate.await(20, TimeUnit.SECONDS);
            details.findViewById(R.id.downloadCourse).performClick();
            tap(ShadowDialog.getLatestDialog(), "Reprendre les téléchargements");
            // Six rows means the finished one plus five queued; with the server held, exactly one
            // is DOWNLOADING at a time.
            waitFor("the other lessons queued, one running", () -> videos(null) == 6
                    && videos(DownloadedVideo.State.DOWNLOADING) == 1);

            details.findViewById(R.id.downloadCourse).performClick();
            tap(ShadowDialog.getLatestDialog(), "Interrompre");
            // Interrupting drops every queued and running row but keeps the finished one.
            waitFor("the queued lessons to go", () -> videos(null) == 1);
            assertEquals(DownloadedVideo.State.DOWNLOADED, video("611").getState());
        } finally {
            gate.countDown();
        }
    }

    // J35
    @Test
    public void playsADownloadedLessonOffline() throws IOException {
        CourseDetailsActivity details = openOwnedCourse();
        DownloadedVideo video = download(details, "Exposition et contraste", "612");

        // No network and a server refusing everything: playback can only come from the encrypted
        // files.
        network(null);
        StubServer.videoHandler = name -> false;
        lessonRow(details, "Exposition et contraste").performClick();
        playsFromDisk(details, "612");
        // The decrypting data source must give back the plain stub bytes.
        assertArrayEquals(served, readAll(new VideoDecryptFactory(details, video).createDataSource()));
    }

    // J35: the player's source of a downloaded lesson ends with the video and keeps no file open.
    @Test
    public void downloadedLessonSourceEndsWithTheVideo() throws IOException {
        DownloadedVideo video = download(openOwnedCourse(), "Recadrer", "611");
        DataSource source = new VideoDecryptFactory(RuntimeEnvironment.getApplication(), video).createDataSource();
        assertArrayEquals(served, readAll(source));
        // Once the video is read, a further read reports end of input instead of more bytes.
        assertEquals(C.RESULT_END_OF_INPUT, source.read(new byte[1000], 0, 1000));
        source.close();
        // After close no descriptor of this process points into the video's folder.
        assertEquals(0, openFilesIn(folder(video)));
    }

    // J36
    @Test
    public void downloadsPageShowsSpaceAndDeletes() {
        logIn("6", "5");
        network(ConnectivityManager.TYPE_WIFI);
        HomeActivity home = AppTestSupport.startAppUntil(HomeActivity.class);
        CourseDetailsActivity details = open(home, COURSE);
        download(details, "Recadrer", "611");
        details.onBackPressed();
        // Course 5's lesson 511 gives the page a second course to list.
        download(open(home, OTHER_COURSE), "Définir une classe", "511");

        ((View) find(home.findViewById(R.id.bottom_navigation), "MES COURS").getParent()).performClick();
        ((View) find(home.findViewById(R.id.coursesView), "Téléchargés").getParent()).performClick();
        View courses = home.findViewById(R.id.coursesView);
        waitFor("the downloads page", () -> first(courses, CourseDownloadedView.class) != null);
        View page = first(courses, CourseDownloadedView.class);
        waitFor("the downloaded courses", () -> find(page, COURSE) != null && find(page, OTHER_COURSE) != null);
        ((RecyclerView) page.findViewById(R.id.recyclerView)).scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView stats = page.findViewById(R.id.useSizeOnAvailable);
        // The used figure is fixed by the two downloads, while free space depends on the machine,
        // so only its format is checked, with an optional unit prefix.
        assertTrue(stats.getText().toString(), stats.getText().toString().matches("4\\.84 Ko utilisés / [0-9.]+ [KMGT]?o disponibles"));

        swipeLeft(find(page, COURSE));
        tap(ShadowDialog.getLatestDialog(), "Supprimer");
        // Swiping course 6 and confirming removes only its video; lesson 511 of course 5 stays.
        waitFor("course 6 to go", () -> find(page, COURSE) == null && video("611") == null);
        assertNotNull(video("511"));

        find(page, "Supprimer tous les téléchargements").performClick();
        tap(ShadowDialog.getLatestDialog(), "Supprimer");
        waitFor("the blank page", () -> find(page, "Aucun téléchargement") != null);
        assertEquals(0, videos(null));
    }

    // J32: while its window is hidden the lesson list follows no download, and after it one listener.
    @Test
    public void hiddenWindowLeavesOffFollowingADownload() {
        CountDownLatch gate = new CountDownLatch(1);
        try {
            CourseDetailsActivity details = startHeldDownload(gate);
            View window = details.getWindow().getDecorView();
            // Hiding and then showing the window runs the listener teardown and re-registration
            // once.
            window.dispatchWindowVisibilityChanged(View.INVISIBLE);
            window.dispatchWindowVisibilityChanged(View.VISIBLE);

            AtomicInteger downloading = new AtomicInteger();
            ((ChaptersView) details.findViewById(R.id.chapters_view)).setListener((ChaptersView.ChaptersViewListener) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{ChaptersView.ChaptersViewListener.class}, (proxy, method, args) -> {
                        if (method.getName().equals("onDownloading")) {
                            downloading.incrementAndGet();
                        }
                        return null;
                    }));
            // Reports 50 percent for the held video; idling the main looper lets the posted
            // callbacks run.
            DownloadedVideo.updateProgressForVideo(video("611").getIdentifier(), 50);
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one call shows a single registration after the hide and show, not one per
            // showing.
            assertEquals(1, downloading.get());
        } finally {
            gate.countDown();
        }
    }

    // J36: without downloads, delete-all does nothing.
    @Test
    public void deleteAllWithoutDownloadsDoesNothing() {
        // No course ids, so the user has nothing bought and no downloads.
        logIn();
        CourseDownloadedView page = downloadsPage(AppTestSupport.startAppUntil(HomeActivity.class));
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Called directly on the page, since there is no visible entry to tap; no dialog may open.
        page.deleteAll();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    // J36: the page lists a download queued meanwhile, and a swipe deletes the swiped course.
    @Test
    public void downloadsPageFollowsAQueuedDownload() {
        CountDownLatch gate = new CountDownLatch(1);
        try {
            // Bought first, course 5 comes first in the list once it has a video.
            logIn("5", "6", "2");
            network(ConnectivityManager.TYPE_WIFI);
            HomeActivity home = AppTestSupport.startAppUntil(HomeActivity.class);
            CourseDetailsActivity details = open(home, COURSE);
            download(details, "Recadrer", "611");
            details.onBackPressed();
            // Course 2 is opened through an intent carrying its id rather than from a home card.
            CourseDetailsActivity pivot = (CourseDetailsActivity) AppTestSupport.launch(new Intent(home, CourseDetailsActivity.class).putExtra("courseId", "2"));
            waitFor("its lessons", () -> ((ViewGroup) pivot.findViewById(R.id.chapters_layout)).getChildCount() > 0);
            CourseDetailsActivity other = open(home, OTHER_COURSE);
            // `||` short-circuits, so only 211.mp4 waits on the gate, for up to 60 s, while every
            // other file is served at once.
            StubServer.videoHandler = name -> !name.equals("211.mp4") || gate.await(60, TimeUnit.SECONDS);
            // The held download of course 2 keeps the queue busy, so later requests stay queued.
            lessonButton(pivot, "Une source propre").performClick();
            waitFor("the download to run", () -> video("211") != null
                    && video("211").getState() == DownloadedVideo.State.DOWNLOADING);
            CourseDownloadedView page = downloadsPage(home);
            waitFor("the downloaded course", () -> find(page, COURSE) != null);

            // The confirmation dialog is kept so it can be answered after the list has changed.
            swipeLeft(find(page, COURSE));
            Dialog confirm = ShadowDialog.getLatestDialog();
            lessonButton(other, "Définir une classe").performClick();
            // Course 5 gets a queued video and, being bought first, moves ahead of course 6 on the
            // page; this is allowed 5000 ms.
            waitFor("the queued course", 5000, () -> video("511") != null && find(page, OTHER_COURSE) != null);
            // Confirming now must still delete course 6, the swiped course, and not whatever card
            // took its position.
            tap(confirm, "Supprimer");
            waitFor("course 6 to go", () -> video("611") == null);
            assertNotNull(video("511"));
        } finally {
            gate.countDown();
        }
    }

    // J38
    @Test
    public void queueStopsWithoutNetworkAndGoesOn() {
        CountDownLatch gate = new CountDownLatch(1);
        try {
            startHeldDownload(gate);

            // The network goes while the server still holds the request; releasing the gate ends
            // the request, and the queue then marks the video FAILED.
            network(null);
            gate.countDown();
            waitFor("the stopped download", () -> video("611").getState() == DownloadedVideo.State.FAILED);

            // With Wi-Fi back the queue restarts the failed video and finishes it.
            network(ConnectivityManager.TYPE_WIFI);
            waitFor("the download to go on", () -> video("611").getState() == DownloadedVideo.State.DOWNLOADED);
        } finally {
            // Counting down a latch already at zero has no effect, so this extra release is
            // harmless.
            gate.countDown();
        }
    }

    // J38: the network comes back before the stopped download has ended; it goes on once it has.
    @Test
    public void downloadStoppedAndResumedAtOnceGoesOn() {
        CountDownLatch gate = new CountDownLatch(1);
        try {
            startHeldDownload(gate);

            // Off and on again before the held request returns; the queue must still finish once
            // the request ends.
            network(null);
            network(ConnectivityManager.TYPE_WIFI);
            gate.countDown();
            waitFor("the download to go on", () -> video("611").getState() == DownloadedVideo.State.DOWNLOADED);
        } finally {
            gate.countDown();
        }
    }

    // J59
    @Test
    public void migratesOldChunksAtStartAndPlaysThem() throws Exception {
        logIn("6");
        network(ConnectivityManager.TYPE_WIFI);
        // Builds an old-format record by hand: id "oldvideo", one chunk covering the whole file,
        // encrypted with the old IV and stored under the package name in the external cache dir.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        DownloadedVideo video = realm.createObject(DownloadedVideo.class, "oldvideo");
        video.setState(DownloadedVideo.State.DOWNLOADED);
        video.setUserId("1");
        video.setCourseId("6");
        video.setLessonId("611");
        video.setDownloadUrl(HTTPClient.baseUrl + "files/videos/611.mp4");
        VideoChunk chunk = realm.createObject(VideoChunk.class);
        chunk.setEnd(served.length);
        chunk.setData("chunk_0");
        video.getChunks().add(chunk);
        realm.commitTransaction();
        File old = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(),
                RuntimeEnvironment.getApplication().getPackageName() + "/oldvideo");
        old.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(old, "chunk_0"))) {
            out.write(CryptoUtils.encrypt(served, CryptoUtils.iv));
        }

        HomeActivity home = AppTestSupport.startAppUntil(HomeActivity.class);
        // The stored crypto version reaching the updated value marks the end of the migration.
        waitFor("the migration", () -> UserDefaults.getCryptoVersion() == CryptoUtils.updatedCryptoVersion);
        assertFalse(old.exists());
        // The chunk keeps its name in the new folder and now decrypts with the new IV.
        byte[] stored = Files.readAllBytes(new File(folder(video), "chunk_0").toPath());
        assertArrayEquals(served, CryptoUtils.decrypt(stored, CryptoUtils.newIv));

        // A later home screen of the same process does not migrate again.
        int dialogs = ShadowDialog.getShownDialogs().size();
        AppTestSupport.launch(new Intent(home, HomeActivity.class));
        AppTestSupport.finishRequests();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // The server refuses everything, so the migrated chunk must be what plays.
        StubServer.videoHandler = name -> false;
        CourseDetailsActivity details = open(home, COURSE);
        lessonRow(details, "Recadrer").performClick();
        playsFromDisk(details, "611");
    }

    // Helpers

    /** Logs in, the user owning the given courses, bought through the server API. */
    private static void logIn(String... courseIDs) {
        // Logs in first so the purchases are made as this user.
        AppTestSupport.logIn();
        for (String id : courseIDs) {
            Object[] answer = new Object[1];
            // The slot is filled on success or on error, so a failed purchase does not hang the
            // wait; its result is not checked.
            CourseManager.purchase(id).subscribe(a -> answer[0] = a, e -> answer[0] = e);
            waitFor("the purchase", () -> answer[0] != null);
        }
        // A second login follows the purchases, so whatever the app loads at login happens with
        // them already on the server.
        AppTestSupport.logIn();
    }

    private static CourseDetailsActivity openOwnedCourse() {
        // Purchase, then Wi-Fi, then the app start, so the home screen opens as an owner with a
        // connection.
        logIn("6");
        network(ConnectivityManager.TYPE_WIFI);
        return open(AppTestSupport.startAppUntil(HomeActivity.class), COURSE);
    }

    /** Taps the course's card on the home page. */
    private static CourseDetailsActivity open(HomeActivity home, String title) {
        View root = home.findViewById(R.id.homeView);
        waitFor(title, () -> find(root, title) != null);
        ((View) find(root, title).getParent().getParent()).findViewById(R.id.card_selectable_view).performClick();
        CourseDetailsActivity details = AppTestSupport.next(CourseDetailsActivity.class);
        // The course page counts as ready only once the chapter layout has rows.
        waitFor("the lessons", () -> ((ViewGroup) details.findViewById(R.id.chapters_layout)).getChildCount() > 0);
        return details;
    }

    /** Opens the downloads tab of My courses. */
    private static CourseDownloadedView downloadsPage(HomeActivity home) {
        View courses = home.findViewById(R.id.coursesView);
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).getViewAtPosition(2).performClick();
        ((View) find(courses, "Téléchargés").getParent()).performClick();
        waitFor("the downloads page", () -> first(courses, CourseDownloadedView.class) != null);
        return (CourseDownloadedView) first(courses, CourseDownloadedView.class);
    }

    private static View lessonRow(Activity details, String lesson) {
        // A lesson title's grandparent is the whole lesson row.
        return (View) find(details.findViewById(R.id.chapters_view), lesson).getParent().getParent();
    }

    private static View lessonButton(Activity details, String lesson) {
        return lessonRow(details, lesson).findViewById(R.id.lesson_download_btn);
    }

    /** Taps the lesson's download icon, allows storage and waits for the video. */
    private static DownloadedVideo download(Activity details, String lesson, String lessonID) {
        // Starting a download triggers the queue's storage permission request, answered on the
        // next line.
        lessonButton(details, lesson).performClick();
        allowStorage(details);
        waitFor(lesson + " downloaded", () -> video(lessonID) != null
                && video(lessonID).getState() == DownloadedVideo.State.DOWNLOADED);
        return video(lessonID);
    }

    /** Answers the queue's storage permission request as a user who allows it. */
    private static void allowStorage(Activity details) {
        // Once granted, for example by an earlier download in the same test, no request follows,
        // and waiting for one would time out.
        if (details.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ShadowActivity shadow = shadowOf(details);
        // The queue requests the permission asynchronously, so the test waits until a request is
        // recorded.
        waitFor("the storage permission request", () -> shadow.getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Grants in the shadow application first, so later permission checks pass, then delivers
        // the result; the array holds two grants, one per requested permission.
        shadowOf(details.getApplication()).grantPermissions(request.requestedPermissions);
        details.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    private static DownloadedVideo video(String lessonID) {
        // First row for the lesson, or null when none; read through the default Realm instance of
        // the test thread.
        return Realm.getDefaultInstance().where(DownloadedVideo.class).equalTo("lessonId", lessonID).findFirst();
    }

    /** The number of videos, or of those in the given state. */
    private static int videos(DownloadedVideo.State state) {
        RealmQuery<DownloadedVideo> query = Realm.getDefaultInstance().where(DownloadedVideo.class);
        // State is stored as its raw value, so the filter compares with rawValue().
        return (state == null ? query : query.equalTo("_state", state.rawValue())).findAll().size();
    }

    private static File folder(DownloadedVideo video) {
        // Each video has its own folder under the downloads root, named by its identifier.
        return new File(VideoDownloadQueue.elvaviaFolderPath, video.getIdentifier());
    }

    /** The player, with the server refusing videos, opened the lesson and read it to its end. */
    private static void playsFromDisk(Activity details, String lessonID) {
        View progress = details.findViewById(R.id.video).findViewById(R.id.progressBar);
        // Ready when the player's last opened URI ends with the lesson's file and its progress bar
        // is hidden.
        waitFor("the player", () -> SimpleExoPlayer.getLastOpenedUri() != null
                && SimpleExoPlayer.getLastOpenedUri().getPath().endsWith(lessonID + ".mp4")
                && progress.getVisibility() != View.VISIBLE);
        // The total time label must show the stub lesson's length.
        assertEquals("00:04", ((TextView) details.findViewById(R.id.video_text_view_total_time)).getText().toString());
    }

    private static byte[] readAll(DataSource source) throws IOException {
        // The length returned by open bounds the loop. For example, with 2500 bytes and a
        // 1000-byte buffer the reads give 1000, 1000 and 500, and the loop stops because the size
        // has reached the length.
        long length = source.open(new DataSpec(null));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1000];
        int read;
        // A read returning zero or less, such as C.RESULT_END_OF_INPUT, also ends the loop.
        while (out.size() < length && (read = source.read(buffer, 0, buffer.length)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** How many files that this process holds open lie in the folder (Linux's /proc). */
    private static long openFilesIn(File folder) throws IOException {
        // The real path resolves symbolic links, so it compares like the link targets in /proc.
        Path path = folder.toPath().toRealPath();
        // Each entry of /proc/self/fd is a link to whatever one open descriptor of this process
        // refers to.
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            return descriptors.filter(descriptor -> {
                try {
                    return Files.readSymbolicLink(descriptor).startsWith(path);
                } catch (IOException e) {
                    // A descriptor closed while the list is walked cannot be read and counts as
                    // outside the folder.
                    return false;
                }
            }).count();
        }
    }

    /** Sets the network and sends the broadcast that Android sends on a change. */
    private static void network(Integer type) {
        AppTestSupport.setNetwork(type);
        // Receivers only learn of the change through this broadcast; idling the main looper runs
        // them before returning.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void swipeLeft(View inCard) {
        View card = inCard;
        // Climbs from the tapped text to the enclosing course card, which handles the swipe.
        while (!(card instanceof CourseHorizontalCardView)) {
            card = (View) card.getParent();
        }
        float width = card.getWidth();
        long now = SystemClock.uptimeMillis();
        // Down 5 px from the right edge, moved to x 5, then up: a leftward drag of the card's
        // width minus 10 px, all at one timestamp.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width - 5, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 10, 0));
        // One second of looper time lets the swipe settle and its dialog open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        List<String> texts = new ArrayList<>();
        // Collects every text in the dialog, hidden ones included, and shows them all if the
        // assertion fails.
        texts(dialog.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains(text));
    }

    private static void tap(Dialog dialog, String text) {
        // Only a shown view can be tapped, so find is used here rather than texts.
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        // 100 ms of looper time lets the click's posted work, such as closing the dialog, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Depth-first, parents before children, hidden views included.
     */
    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static View first(View view, Class<?> type) {
        // Returns the first match depth-first, hidden views included, or null when no view is of
        // the type.
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown view whose text is the given one. */
    private static View find(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
