/*
 * Drives the certificate screens through the UI after a server reset and a login.
 * detailsOfFinishedCourse first hands all six lesson ids of course 1 to MyCoursesJobsTest.see. It
 * then opens My courses, unfolds the finished section and taps that course's card to reach its
 * details. openCertificate taps the attestation button and waits until the PDF view holds one page
 * and the loading dialog is hidden. The tests check that the file is stored and reused, that a
 * course without a certificate shows a toast, and that sharing starts a chooser around a PDF send
 * intent.
 */
package com.elvavia.android2;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elvavia.android2.Business.Managers.CertificateManager;
import com.elvavia.android2.Business.Managers.CourseManager;
import com.elvavia.android2.UI.Activities.CourseDetails.CertificateActivity;
import com.elvavia.android2.UI.Activities.CourseDetails.CourseDetailsActivity;
import com.elvavia.android2.UI.Activities.Home.HomeActivity;
import com.elvavia.android2.UI.Views.Courses.CourseInprogressView;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The certificate (J43, J44): from a finished course of My courses, its details' attestation
 * button, the PDF view and its share item.
 */
@RunWith(AppTestRunner.class)
public class CertificateJobsTest {

    @Before
    public void setUp() {
        // Leftovers are cleared before any activity starts, then the server data is reset, then
        // the user logs in, so each test starts with a stored user and configuration.
        AppTestSupport.forgetEarlierActivities();
        AppTestSupport.freshServer();
        AppTestSupport.logIn();
    }

    @Test
    public void j43CompletedCourseCertificateDownloadsAndShows() {
        MyCoursesJobsTest.see("111", "112", "113", "121", "122", "123");
        CourseDetailsActivity details = detailsOfFinishedCourse();

        CertificateActivity first = openCertificate(details);
        // Course 1 is the course whose details detailsOfFinishedCourse opens, and its local URL is
        // where the downloaded PDF was written.
        String local = CertificateManager.certificateForCourse("1").getLocalURL();
        assertTrue(new File(local).isFile());

        // A second visit shows the stored copy without downloading it again.
        new File(local).setLastModified(0);
        // Finishing the first certificate screen leaves the same details activity to tap again.
        first.finish();
        openCertificate(details);
        assertEquals(0, new File(local).lastModified());
    }

    @Test
    public void j43CourseWithoutCertificateShowsTheServerError() {
        AppTestSupport.startAppUntil(HomeActivity.class);
        // Course 4 must be known to CourseManager before its certificate screen is opened directly
        // by intent, with no details screen in between.
        AppTestSupport.waitFor("the course", () -> CourseManager.findCourseByID("4") != null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CertificateActivity.class)
                .putExtra(CertificateActivity.EXTRA_COURSE_ID, "4");
        AppTestSupport.launch(intent);

        AppTestSupport.waitFor("the error", () -> ShadowToast.getLatestToast() != null);
        // The app shows its own text for a server message it does not know.
        assertEquals("Une erreur est survenue", ShadowToast.getTextOfLatestToast());
        // After the error the loading dialog must be hidden, not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void j44ShareSendsThePdf() {
        MyCoursesJobsTest.see("111", "112", "113", "121", "122", "123");
        CertificateActivity certificate = openCertificate(detailsOfFinishedCourse());

        // The share item is looked up as a view in the activity's window and clicked like a
        // toolbar item.
        certificate.findViewById(R.id.menu_share).performClick();

        Intent chooser = AppTestSupport.nextStartedIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and the checks below run on that
        // inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // The shared stream must be a file URI of the same local copy that the download wrote.
        assertEquals(Uri.fromFile(new File(CertificateManager.certificateForCourse("1").getLocalURL())),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** My courses, the finished courses unfolded, a tap on the first one: its details screen. */
    private static CourseDetailsActivity detailsOfFinishedCourse() {
        CourseInprogressView page = MyCoursesJobsTest.page(MyCoursesJobsTest.openMyCourses(), CourseInprogressView.class);
        AppTestSupport.waitFor("the separator", () -> page.findViewById(R.id.rootLayout) != null);
        // rootLayout is the separator the wait above looks for. Clicking it unfolds the finished
        // courses, after which titles(page) has exactly one entry.
        page.findViewById(R.id.rootLayout).performClick();
        AppTestSupport.waitFor("the finished course", () -> MyCoursesJobsTest.titles(page).size() == 1);

        ViewGroup list = page.findViewById(R.id.recyclerView);
        // The card is taken from child 1 of the list, passing over child 0.
        View card = list.getChildAt(1).findViewById(R.id.cardView);
        long t = SystemClock.uptimeMillis();
        // A down and an up event, 50 ms apart, at two thirds of the card's width and 20 px from
        // its top act as a finger tap at that exact point, which performClick could not aim.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, card.getWidth() * 2 / 3, 20, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, card.getWidth() * 2 / 3, 20, 0));
        return AppTestSupport.next(CourseDetailsActivity.class);
    }

    /** Taps the attestation button and waits until the PDF view has loaded the certificate. */
    private static CertificateActivity openCertificate(CourseDetailsActivity details) {
        View attestation = details.findViewById(R.id.attestation);
        // The button is only tapped once it is visible, since the details load asynchronously.
        AppTestSupport.waitFor("the attestation button", () -> attestation.getVisibility() == View.VISIBLE);
        attestation.performClick();
        CertificateActivity certificate = AppTestSupport.next(CertificateActivity.class);
        // Taken right after the launch, so the dialog is the one shown while the certificate
        // loads.
        Dialog loading = ShadowDialog.getLatestDialog();
        PDFView pdf = certificate.findViewById(R.id.pdfView);
        // Both must hold: one page shows the PDF was loaded, and the hidden dialog shows the
        // screen has left its loading state.
        AppTestSupport.waitFor("the certificate", () -> pdf.getPageCount() == 1 && !loading.isShowing());
        return certificate;
    }
}
