/*
 * Downloads a course's reviews and stores them in Realm. fetchReviewsForCourseID builds the
 * course's review path and requests it through HTTPClient. parseJSONForCourse takes the parsed
 * response, writes each review with createOrUpdateReview inside one transaction, and attaches the
 * list to the course found by CourseManager.findCourseByID. It then emits the course id once
 * committed. createOrUpdateReview can also run on its own, opening and committing its own
 * transaction.
 */
package com.elvavia.android2.Business.Managers;

import com.elvavia.android2.Business.Network.HTTPClient;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.Model.Review;
import com.elvavia.android2.Utils.RealmUtils;

import io.realm.Realm;
import io.realm.RealmList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class ReviewsManager {

    public static String reviewsURL = "courses/{course_id}/reviews";

    public static  Observable<String> fetchReviewsForCourseID(String courseID) {
        // The course id replaces CourseManager.courseIDPlaceholder, so the path is built correctly
        // only while that placeholder text appears in reviewsURL.
        String finalUrl = reviewsURL.replace(CourseManager.courseIDPlaceholder, courseID);

        return HTTPClient.getInstance().get(finalUrl);
    }

    public static Observable<String> parseJSONForCourse(final JSONObject jObject, final String courseID) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {

                    Realm realm = Realm.getDefaultInstance();

                    // A single transaction lets every nested createOrUpdateReview join it, so the
                    // reviews and the course link are committed together.
                    realm.beginTransaction();

                    // The list starts empty, so a response without elements sets the course's
                    // reviews to an empty list.
                    RealmList<Review> reviews = new RealmList<Review>();

                    if(jObject.has("elements") && !jObject.isNull("elements")) {
                        JSONArray jReviews = jObject.getJSONArray("elements");


                        for (int i = 0; i < jReviews.length(); i++) {
                            JSONObject jReview = jReviews.getJSONObject(i);

                            Review review = createOrUpdateReview(jReview, realm);

                            // Reviews without an identifier come back null and are left out of the
                            // list.
                            if (review != null)
                                reviews.add(review);

                        }
                    }

                    //Retrieving the Course object.
                    Course course = CourseManager.findCourseByID(courseID);
                    // If no course has this id, the reviews are still stored but linked to
                    // nothing, and the id is emitted all the same.
                    if(course != null) {
                        course.setReviews(reviews);
                    }

                    if(realm.isInTransaction()) {
                        realm.commitTransaction();
                    }

                    // Only the course id is emitted, so subscribers read the reviews back from the
                    // course.
                    subscriber.onNext(courseID);
                    subscriber.onCompleted();

                } catch (JSONException e) {
                    // RealmUtils.cancelTransactionIfNeeded is called first so that a partly
                    // written review list is not committed with the error.
                    RealmUtils.cancelTransactionIfNeeded();

                    e.printStackTrace();
                    subscriber.onError(e);
                } catch (ParseException e) {
                    RealmUtils.cancelTransactionIfNeeded();

                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Returns the review matched by identifier, or null with nothing written when there is none. A
     * date that fails to parse throws ParseException while a caller's transaction stays open.
     */
    public static Review createOrUpdateReview(JSONObject jReview, Realm realm) throws JSONException, ParseException {
        if(realm == null) {
            realm = Realm.getDefaultInstance();
        }

        Boolean shouldClose = false;
        if(!realm.isInTransaction()) {
            realm.beginTransaction();
            shouldClose = true;
        }

            Review review = null;

            if(jReview.has("identifier") && !jReview.isNull("identifier")) {
                String identifier = jReview.getString("identifier");

                //Looking for an existing review or retrieve a new one.
                review = Review.findFirstOrCreate(realm, identifier);
            }

            if(review == null) {
                if(shouldClose) {
                    realm.cancelTransaction();
                }
                return null;
            }

            // Each field is copied only when present and non-null, and otherwise keeps its stored
            // value.
            if(jReview.has("firstname") && !jReview.isNull("firstname")) {
                review.setFirstname(jReview.getString("firstname"));
            }
            if(jReview.has("lastname") && !jReview.isNull("lastname")) {
                review.setLastname(jReview.getString("lastname"));
            }
            if(jReview.has("comment") && !jReview.isNull("comment")) {
                review.setComment(jReview.getString("comment"));
            }
            if(jReview.has("rating") && !jReview.isNull("rating")) {
                review.setRating(jReview.getInt("rating"));
            }

            //Parsing the post date.
            if(jReview.has("created_at") && !jReview.isNull("created_at")) {
                String createdAt = jReview.getString("created_at");

                // The pattern has no zone field, so the time is read in the device's default time
                // zone. Text after the seconds is ignored by parse, while text that does not match
                // from the start throws ParseException.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date createdDate = formatter.parse(createdAt);

                if(createdDate != null)
                    review.setCreatedAt(createdDate);
            }


        if(shouldClose) {
            realm.commitTransaction();
        }

        return review;
    }

}
