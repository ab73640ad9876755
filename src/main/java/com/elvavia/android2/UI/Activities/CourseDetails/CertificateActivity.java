/*
 * Displays the certificate PDF for the course named by EXTRA_COURSE_ID and lets the user share it.
 * initView shows a loading dialog, starts a refresh of the certificate URL, and reads the stored
 * certificate row. A row with a URL loads at once; a row without one waits for a Realm change; a
 * missing row waits for the refresh to emit. Loading reuses the file at the row's local path when
 * it exists, or else downloads the URL, shows the file and stores its path. The dialog closes when
 * the PDF loads or on an error.
 */
package com.elvavia.android2.UI.Activities.CourseDetails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavia.android2.Business.Managers.CertificateManager;
import com.elvavia.android2.Business.Managers.CourseManager;
import com.elvavia.android2.Model.Certificate;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.R;
import com.elvavia.android2.Utils.DialogUtils;
import com.elvavia.android2.Utils.FileDownloader;
import com.elvavia.android2.Utils.FileResponseHandler;
import com.crashlytics.android.Crashlytics;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import io.realm.RealmChangeListener;
import io.realm.RealmModel;

import java.io.File;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class CertificateActivity extends AppCompatActivity {

    /**
     * Intent extra key for the course identifier; without it, or with an unknown course, onCreate
     * leaves the view empty and no loading starts.
     */
    public static String EXTRA_COURSE_ID = "EXTRA_COURSE_ID";

    @BindView(R.id.pdfView) PDFView pdfView;
    @BindView(R.id.toolbar) Toolbar toolbar;

    private Course mCourse;
    private Certificate mCertificate;

    private ShareActionProvider mShareActionProvider;

    private MaterialDialog mDialod;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_share:
                share();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Crashlytics.log("[" + getLocalClassName() + "] onResume");
    }

    /**
     * Sends the downloaded PDF through a chooser as an ACTION_SEND with the file Uri. A missing
     * file or a directory path does nothing, and a failure to start the chooser shows the
     * unknown-error toast.
     */
    public void share() {
        // Nothing to share until the PDF has been downloaded
        if (mCertificate == null || mCertificate.getLocalURL() == null) {
            return;
        }
        File f = new File(mCertificate.getLocalURL());
        if (f.exists() && !f.isDirectory()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/pdf");

            Uri uri = Uri.fromFile(f);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            try {
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.com_facebook_share_button_text)));
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.common_error_unknown), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // The up arrow is shown and the built-in title hidden; onOptionsItemSelected finishes on
        // home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent i = getIntent();
        if (i.hasExtra(EXTRA_COURSE_ID)) {
            String identifier = i.getStringExtra(EXTRA_COURSE_ID);
            mCourse = CourseManager.findCourseByID(identifier);
        }

        // Every later step reads mCourse, so nothing runs without it.
        if (mCourse != null) {
            initView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    private void setShareIntent(Intent shareIntent) {
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    private void initView() {
        // The dialog is shown before any loading starts, because the success and error paths below
        // dismiss it.
        mDialod = DialogUtils.commonLoadingDialog(this, R.string.certificate_loading);
        mDialod.show();

        // The refresh starts before the local row is read; its result reaches the view either
        // through the Realm listener or through onNext.
        reloadCertificate();

        // If no certificate row exists yet, no listener is attached here; the reload's onNext
        // then loads the row that parsePDFURL stored.
        mCertificate = CertificateManager.certificateForCourse(mCourse.getIdentifier());
        if (mCertificate != null && mCertificate.getUrl() != null && !mCertificate.getUrl().isEmpty()) {
            loadViewWithCertificate(mCertificate);
        } else if (mCertificate != null) {
            // Wait for the certificate URL to be filled in by the reload
            mCertificate.addChangeListener(new RealmChangeListener<RealmModel>() {
                @Override
                public void onChange(RealmModel element) {
                    // Re-reads the row by course identifier and loads only once its URL is
                    // non-empty, so changes that leave the URL empty are ignored.
                    Certificate updatedaCertificate = CertificateManager.certificateForCourse(mCourse.getIdentifier());
                    if (updatedaCertificate.getUrl() != null && !updatedaCertificate.getUrl().isEmpty()) {
                        loadViewWithCertificate(updatedaCertificate);
                    }
                }
            });
        }
    }

    private void reloadCertificate() {
        String courseID = mCourse.getIdentifier();
        // The fetched URL goes through parsePDFURL and results arrive on the main thread; the
        // emitted URL serves only when initView found no row, else the Realm listener shows it.
        CertificateManager.fetchCertificateForCourseID(courseID).flatMap(pdfURL -> CertificateManager.parsePDFURL(courseID, pdfURL)).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed fetch or parse ends the loading state and shows the error message
                // through DialogUtils.
                mDialod.dismiss();
                DialogUtils.displayErrorIfNeeded(CertificateActivity.this, e.getLocalizedMessage(), android.widget.Toast.LENGTH_LONG);
            }

            @Override
            public void onNext(String s) {
                if (mCertificate == null && s != null) {
                    mCertificate = CertificateManager.certificateForCourse(mCourse.getIdentifier());
                    loadViewWithCertificate(mCertificate);
                }
            }
        });
    }

    /**
     * Chooses between the cached file and a fresh download. A local path naming an existing
     * regular file is shown directly. An empty or null path, a missing file, or a directory falls
     * back to downloading certificate.getUrl().
     */
    private void loadViewWithCertificate(Certificate certificate) {
        if (certificate.getLocalURL() != null && !certificate.getLocalURL().isEmpty()) {
            File f = new File(certificate.getLocalURL());
            if (f.exists() && !f.isDirectory()) {
                displayPDF(certificate.getLocalURL());
            } else {
                downloadPDF(certificate);
            }
        } else {
            downloadPDF(certificate);
        }
    }

    private void downloadPDF(Certificate certificate) {
        FileDownloader mDownloader = new FileDownloader(this, new FileResponseHandler() {
            @Override
            public void success(String fileUrl) {
                displayPDF(fileUrl);
                // Saving the local path after display lets the next loadViewWithCertificate for
                // this course open the file without downloading again.
                CertificateManager.updateCertificateWithLocalURL(certificate.getCourseID(), fileUrl);
            }

            @Override
            public void error() {
                // On a failed download the dialog closes and a long toast is shown; the stored row
                // is left unchanged.
                mDialod.dismiss();
                Toast.makeText(CertificateActivity.this, R.string.error_downloading_pdf, android.widget.Toast.LENGTH_LONG).show();
            }
        }, false);
        mDownloader.execute(certificate.getUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing a still-showing dialog here keeps it from outliving the destroyed activity's
        // window.
        if (mDialod != null && mDialod.isShowing()) {
            mDialod.dismiss();
        }
    }

    private void displayPDF(String localURL) {
        File f = new File(localURL);
        // Only an existing regular file is handed to the PDF view.
        if (f.exists() && !f.isDirectory()) {
            pdfView.fromFile(f).enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .onLoad(nbPages -> mDialod.dismiss())
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            // Errors that arrive after the activity is finishing, or after the
                            // dialog has already closed, are dropped, so a late or repeated
                            // failure shows no second message.
                            if (!isFinishing() && mDialod.isShowing()) {
                                mDialod.dismiss();
                                DialogUtils.displayErrorIfNeeded(CertificateActivity.this, t.getLocalizedMessage(), android.widget.Toast.LENGTH_LONG);
                            }
                        }
                    })
                    .onRender(new OnRenderListener() {
                        @Override
                        public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {

                        }
                    })
                    .enableAnnotationRendering(false)
                    .password(null)
                    .scrollHandle(null)
                    .enableAntialiasing(true)
                    .load();

        }
    }
}
