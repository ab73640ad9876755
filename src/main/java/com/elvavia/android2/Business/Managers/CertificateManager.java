package com.elvavia.android2.Business.Managers;

import com.elvavia.android2.Business.Network.HTTPClient;
import com.elvavia.android2.Model.Certificate;
import com.elvavia.android2.Utils.RealmUtils;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * Course certificates: the endpoint giving the PDF url, and the stored Certificate rows keyed by
 * course id.
 */
public class CertificateManager {

    /**
     * The token is replaced through CourseManager.courseIDPlaceholder.
     */
    public static String certificateURL = "courses/{course_id}/certificate";

    /**
     * Returns null when no certificate is stored for the course; reads only.
     */
    public static Certificate certificateForCourse(String courseID) {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(Certificate.class).equalTo("courseID", courseID).findFirst();
    }

    /**
     * Emits the raw response, a JSON object holding the PDF "url".
     */
    public static Observable<String> fetchCertificateForCourseID(String courseID) {
        String finalUrl = certificateURL.replace(CourseManager.courseIDPlaceholder, courseID);

        return HTTPClient.getInstance().get(finalUrl);
    }

    /**
     * Stores the "url" of the response on the course's certificate, creating the row if needed,
     * and emits that url. A response without "url" changes nothing; malformed JSON ends in
     * onError.
     */
    public static Observable<String> parsePDFURL(final String courseID, final String response) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    String pdfURL = null;

                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();

                    if (jObject.has("url") && !jObject.isNull("url")) {
                        pdfURL = jObject.getString("url");

                        Certificate certificate = Certificate.findFirstOrCreate(realm, courseID);
                        certificate.setUrl(pdfURL);
                    }

                    realm.commitTransaction();

                    subscriber.onNext(pdfURL);
                    subscriber.onCompleted();

                } catch (JSONException e) {
                    RealmUtils.cancelTransactionIfNeeded();

                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Records where the PDF was downloaded. An unknown course id changes nothing.
     */
    public static void updateCertificateWithLocalURL(String courseID, String localPath) {
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        Certificate certificate = realm.where(Certificate.class)
                .equalTo("courseID", courseID)
                .findFirst();

        if (certificate != null) {
            certificate.setLocalURL(localPath);
        }

        realm.commitTransaction();
    }
}
