/*
 * Syncs courses between the server and Realm and updates their local viewing state. The fetch
 * methods build relative URLs by substituting a course id into the templates and return the raw
 * HTTP response, and the parseJSON methods take the parsed object and, inside one transaction,
 * route each course through createOrUpdateCourse, which fills only the fields present in the JSON
 * and links its chapters. The query methods read from the default Realm, while the like,
 * progression, current-lesson and delete methods write inside their own transactions. When a
 * course reaches 100 percent, updateProgression hands off to a delayed server refresh instead of
 * writing locally.
 */
package com.elvavia.android2.Business.Managers;

import android.os.Bundle;

import com.elvavia.android2.Application.ApplicationAnalytics;
import com.elvavia.android2.Business.Network.HTTPClient;
import com.elvavia.android2.Business.Network.JSONParser;
import com.elvavia.android2.Model.Chapter;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.Model.DownloadedVideo;
import com.elvavia.android2.Model.Lesson;
import com.elvavia.android2.Utils.RealmUtils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class CourseManager {
    /**
     * Replaced in each URL template below with String.replace, which swaps every occurrence; for
     * example, course id 42 turns courseDetailsURL into courses/42.
     */
    public static String courseIDPlaceholder = "{course_id}";

    public static String suggestionsURL = "courses/{course_id}/suggestions";
    public static String courseDetailsURL = "courses/{course_id}";
    public static String purchaseURL = "courses/{course_id}/purchase";

    /**
     * Merges one course object into Realm and returns the managed Course, or null when the
     * identifier is missing or null. It joins the caller's transaction when one is open, and
     * otherwise opens its own and then commits it or cancels it.
     */
    public static Course createOrUpdateCourse(JSONObject jCourse, Realm realm) throws JSONException {

        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        Boolean shouldClose = false;
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
            shouldClose = true;
        }

        String identifierKey = "identifier";
        String priceKey = "price";
        String currencyKey = "currency";
        String titleKey = "title";
        String subtitleKey = "subtitle";
        String imageURLKey = "image_url";
        String authorKey = "author";
        String descriptionKey = "description";
        String prerquisKey = "prerquis";
        String objectifsKey = "objectifs";
        String publicConcerneKey = "public_concerne";
        String publicationDateKey = "publication_date";
        String viewsKey = "views";
        String likedKey = "liked";
        String ratingKey = "rating";
        String completedKey = "completed";
        String progressKey = "progress";
        String lockedKey = "locked";
        String durationKey = "duration";
        String chaptersKey = "chapters";

        Course course = null;

        if (jCourse.has(identifierKey) && !jCourse.isNull(identifierKey)) {
            course = Course.findFirstOrCreate(realm, jCourse.getString(identifierKey));
        }

        // Without an identifier there is nothing to update, and a transaction this call opened is
        // cancelled so it is not left open.
        if (course == null) {
            if (shouldClose) {
                realm.cancelTransaction();
            }
            return null;
        }

        // From here each field follows one rule: it is written only when its key is present and
        // non-null, so an absent key keeps the stored value and a JSON null never clears it.
        if (jCourse.has(currencyKey) && !jCourse.isNull(currencyKey)) {
            course.setCurrency(jCourse.getString(currencyKey));
        }

        if (jCourse.has(titleKey) && !jCourse.isNull(titleKey)) {
            course.setTitle(jCourse.getString(titleKey));
        }

        if (jCourse.has(subtitleKey) && !jCourse.isNull(subtitleKey)) {
            course.setSubtitle(jCourse.getString(subtitleKey));
        }

        if (jCourse.has(imageURLKey) && !jCourse.isNull(imageURLKey)) {
            course.setImageUrl(jCourse.getString(imageURLKey));
        }

        if (jCourse.has(authorKey) && !jCourse.isNull(authorKey)) {
            course.setAuthor(jCourse.getString(authorKey));
        }

        if (jCourse.has(descriptionKey) && !jCourse.isNull(descriptionKey)) {
            course.setDescription(jCourse.getString(descriptionKey));
        }

        if (jCourse.has(prerquisKey) && !jCourse.isNull(prerquisKey)) {
            course.setPrerquis(jCourse.getString(prerquisKey));
        }

        if (jCourse.has(objectifsKey) && !jCourse.isNull(objectifsKey)) {
            course.setObjectifs(jCourse.getString(objectifsKey));
        }

        if (jCourse.has(publicConcerneKey) && !jCourse.isNull(publicConcerneKey)) {
            course.setPublic_concerne(jCourse.getString(publicConcerneKey));
        }

        if (jCourse.has(publicationDateKey) && !jCourse.isNull(publicationDateKey)) {
            course.setPublication_date(jCourse.getString(publicationDateKey));
        }

        if (jCourse.has(viewsKey) && !jCourse.isNull(viewsKey)) {
            // getInt, getBoolean and getDouble also accept numeric or true/false strings, and
            // throw JSONException for anything else, which propagates to the caller.
            course.setViews(jCourse.getInt(viewsKey));
        }

        if (jCourse.has(likedKey) && !jCourse.isNull(likedKey)) {
            course.setLiked(jCourse.getBoolean(likedKey));
        }

        if (jCourse.has(ratingKey) && !jCourse.isNull(ratingKey)) {
            course.setRating(jCourse.getDouble(ratingKey));
        }

        if (jCourse.has(completedKey) && !jCourse.isNull(completedKey)) {
            course.setCompleted(jCourse.getBoolean(completedKey));
        }

        if (jCourse.has(progressKey) && !jCourse.isNull(progressKey)) {
            course.setProgress(jCourse.getInt(progressKey));
        }

        if (jCourse.has(lockedKey) && !jCourse.isNull(lockedKey)) {
            course.setLocked(jCourse.getBoolean(lockedKey));
        }

        if (jCourse.has(durationKey) && !jCourse.isNull(durationKey)) {
            course.setDuration(jCourse.getInt(durationKey));
        }

        if (jCourse.has(priceKey) && !jCourse.isNull(priceKey)) {
            course.setDbPrice(jCourse.getDouble(priceKey));
        }

        // Deuxiémement Chapters
        if (jCourse.has(chaptersKey) && !jCourse.isNull(chaptersKey)) {
            JSONArray jChapters = jCourse.getJSONArray(chaptersKey);
            int i;
            RealmList<Chapter> chapters = new RealmList<>();
            for (i = 0; i < jChapters.length(); ++i) {
                JSONObject jChapter = jChapters.getJSONObject(i);
                // Each chapter is linked back to this course, which is what lets
                // updateLessonAsCurrent walk from a lesson to its course.
                Chapter chapter = ChapterManager.createOrUpdateChapter(jChapter, realm);
                if (chapter != null) {
                    chapter.setCourse(course);
                    chapters.add(chapter);
                }
            }
            // An empty or fully rejected chapters array leaves the existing chapter list in place
            // instead of clearing it.
            if (!chapters.isEmpty()) {
                course.setChapters(chapters);
            }
        }

        if (shouldClose) {
            realm.commitTransaction();
        }

        return course;
    }

    public static RealmResults<Course> fetchAllCourses() {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(Course.class).findAll();
    }

    /**
     * Matches any identifier in ids with no particular order; fetchOrderedCoursesWithIds keeps the
     * order of ids.
     */
    public static RealmResults<Course> findCoursesWithIds(String[] ids) {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(Course.class).in("identifier", ids).findAll();
    }

    /**
     * Returns the matching courses in the order their ids appear in ids, by copying them into an
     * unmanaged list and sorting on each id's position. Example: ids {"c","a"} with both courses
     * stored gives c index 0 and a index 1, so c comes first. An id listed twice is ranked by its
     * first position, and ids with no stored course are simply absent.
     */
    public static RealmList<Course> fetchOrderedCoursesWithIds(String[] ids) {
        final List idsList = Arrays.asList(ids);
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Course> courses = realm.where(Course.class).in("identifier", ids).findAll();
        RealmList<Course> coursesList = new RealmList<>();
        coursesList.addAll(0, courses);
        Collections.sort(coursesList, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                if (object1 instanceof Course && object2 instanceof Course) {
                    Course course1 = (Course) object1;
                    Course course2 = (Course) object2;
                    int index1 = idsList.indexOf(course1.getIdentifier());
                    int index2 = idsList.indexOf(course2.getIdentifier());
                    if (index1 > index2) {
                        return 1;
                    } else if (index1 == index2) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
                // Elements that are not Course compare as equal; the list only receives Course
                // values from the query.
                return 0;
            }
        });
        return coursesList;
    }

    public static Course findCourseByID(String courseID) {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(Course.class).equalTo("identifier", courseID).findFirst();
    }

    /**
     * Variant for callers that already hold a Realm, such as the open transaction in
     * parseJSONSuggestionsForCourse.
     */
    public static Course findCourseByID(String courseID, Realm realm) {
        return realm.where(Course.class).equalTo("identifier", courseID).findFirst();
    }

    /**
     * Raw suggestions response; parseJSONSuggestionsForCourse stores it against the same course
     * id.
     */
    public static Observable<String> fetchSuggestionsForCourseID(String courseID) {
        String finalUrl = suggestionsURL.replace(courseIDPlaceholder, courseID);
        return HTTPClient.getInstance().get(finalUrl);
    }

    /**
     * Sends the purchase as a GET on the course's purchase path and returns the raw response.
     */
    public static Observable<String> purchase(String courseID) {
        String finalUrl = purchaseURL.replace(courseIDPlaceholder, courseID);
        return HTTPClient.getInstance().get(finalUrl);
    }

    /**
     * On subscription, stores the course from the payload, then emits null and completes, so the
     * emission only signals that the write is done. A payload with an elements array is treated as
     * a list and only its first item is stored, so an empty array throws JSONException and reaches
     * onError.
     */
    public static Observable<String> parseJSONCourse(final JSONObject jObject) {
        return Observable.create(
                new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        try {
                            // Any transaction left open on this thread is cancelled first, because
                            // Realm does not allow beginTransaction below while one is already
                            // open.
                            RealmUtils.cancelTransactionIfNeeded();
                            Realm realm = Realm.getDefaultInstance();
                            realm.beginTransaction();
                            JSONObject jCourse = jObject;
                            if (jObject.has("elements") && !jObject.isNull("elements")) {
                                JSONArray jElements = jObject.getJSONArray("elements");
                                jCourse = jElements.getJSONObject(0);
                            }
                            // createOrUpdateCourse sees the open transaction and leaves the commit
                            // to this method; its returned course is not needed here.
                            CourseManager.createOrUpdateCourse(jCourse, realm);
                            if (realm.isInTransaction()) {
                                realm.commitTransaction();
                            }
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                }
        );
    }

    /**
     * Stores up to four suggested courses and sets them as the suggestions of courseID, emitting
     * courseID when done. Example: 7 elements yields the entries at indices 0 to 3, and entries
     * without an identifier are skipped, so fewer may be kept. If courseID is not stored locally
     * the suggested courses are still saved but linked to nothing, and with no elements key the
     * course's suggestions become an empty list.
     */
    public static Observable<String> parseJSONSuggestionsForCourse(final JSONObject jObject, final String courseID) {
        return Observable.create(
                new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        try {
                            Realm realm = Realm.getDefaultInstance();
                            realm.beginTransaction();
                            RealmList<Course> courses = new RealmList<>();
                            if (jObject.has("elements") && !jObject.isNull("elements")) {
                                JSONArray jSuggestions = jObject.getJSONArray("elements");
                                int i;
                                int maxToSHow = jSuggestions.length();
                                if (maxToSHow > 4) {
                                    maxToSHow = 4;
                                }
                                for (i = 0; i < maxToSHow; ++i) {
                                    JSONObject jCourse = jSuggestions.getJSONObject(i);
                                    Course course = CourseManager.createOrUpdateCourse(jCourse, realm);
                                    if (course != null) {
                                        courses.add(course);
                                    }
                                }
                            }
                            Course course = CourseManager.findCourseByID(courseID, realm);
                            if (course != null) {
                                course.setSuggestions(courses);
                            }
                            if (realm.isInTransaction()) {
                                realm.commitTransaction();
                            }
                            subscriber.onNext(courseID);
                            subscriber.onCompleted();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            RealmUtils.cancelTransactionIfNeeded();
                            subscriber.onError(e);
                        }
                    }
                }
        );
    }

    /**
     * Raw details for one course; parseJSONCourse stores them, as updateProgression does after
     * completion.
     */
    public static Observable<String> fetchDetailsForCourseID(String courseID) {
        String finalUrl = courseDetailsURL.replace(courseIDPlaceholder, courseID);
        return HTTPClient.getInstance().get(finalUrl);
    }

    /**
     * Writes the like flag locally only, with no request sent from here, and the course must
     * already exist in Realm.
     */
    public static void likeCourseByID(boolean isLiked, String courseID) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Course course = findCourseByID(courseID);
        course.setLiked(isLiked);
        realm.commitTransaction();
    }

    /**
     * Deletes every stored course with that identifier; when none match, nothing changes.
     */
    public static void deleteCourseByID(String courseID) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmResults<Course> courses = realm.where(Course.class).equalTo("identifier", courseID).findAll();
        courses.deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * Wraps the two-argument variant in its own transaction; call that variant directly when a
     * transaction is already open, since Realm will not begin a second one.
     */
    public static void updateProgression(String courseID) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        updateProgression(courseID, realm);
        realm.commitTransaction();
    }

    /**
     * Recomputes percent progress from lesson durations: every lesson adds to the total and seen
     * ones add to the viewed part. Example: lessons of 120, 60 and 60 with the first two seen give
     * 180/240, so 75. A course whose lessons total zero gives 0/0, which is NaN and becomes 0
     * after the cast. It writes to the course, so it must run inside a write transaction, and the
     * course must exist.
     */
    public static void updateProgression(String courseID, Realm realm) {
        Course course = realm.where(Course.class).equalTo("identifier", courseID).findFirst();
        float totalDuration = 0.0f;
        float durationViewed = 0.0f;
        for (Chapter chapter : course.getChapters()) {
            for (Lesson lesson : chapter.getLessons()) {
                totalDuration += lesson.getDuration();
                if (lesson.isSeen()) {
                    durationViewed += lesson.getDuration();
                }
            }
        }
        // The cast truncates, so 99.9 percent stays 99 and only a fully seen course reaches 100.
        int progress = (int) ((durationViewed / totalDuration) * 100);
        // Reaching 100 from any other stored value skips the local write, including
        // lastViewingDate; a course already stored at 100 takes the else branch and only has its
        // date refreshed.
        if (progress != course.getProgress() && progress == 100) {
            // On completion the course is refreshed from the server instead of being updated locally
            final Bundle bundle = new Bundle();
            // The title is copied into the bundle now, so the later callback does not need this
            // course object.
            bundle.putString("item_name", course.getTitle());

            // The request waits one second, so that the server has the lesson marked seen first,
            // and the result is handled on the main thread. Errors are ignored.
            fetchDetailsForCourseID(courseID).delaySubscription(1, TimeUnit.SECONDS).flatMap(jsonString -> JSONParser.create(jsonString)).flatMap(json -> CourseManager.parseJSONCourse(json))
                            .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onCompleted() {
                            // After the refreshed course has been stored, the analytics event is
                            // sent only if the server now reports the course as completed.
                            Realm realm = Realm.getDefaultInstance();
                            Course course = Course.findFirstOrCreate(realm, courseID);
                            if (course != null && course.isCompleted()) {
                                ApplicationAnalytics.mFirebaseAnalytics.logEvent("finished", bundle);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(String s) {
                        }
                    });
        } else {
            course.setProgress(progress);
            course.setLastViewingDate(new Date());
        }
    }

    /**
     * Makes the lesson the current lesson of its course by walking lesson, chapter, course. A
     * lesson without a chapter, or whose chapter has no course, leaves nothing changed, but the
     * lesson itself must exist.
     */
    public static void updateLessonAsCurrent(String lessonID) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Lesson lesson = realm.where(Lesson.class).equalTo("identifier", lessonID).findFirst();
        if (lesson.getChapter() != null) {
            if (lesson.getChapter().getCourse() != null) {
                Course course = lesson.getChapter().getCourse();
                course.setCurrentLesson(lesson);
            }
        }
        realm.commitTransaction();
    }

    /**
     * Does nothing when no user is connected. Otherwise it collects the identifiers of this user's
     * downloaded videos for the course, deduplicated by the set, and passes them to
     * DownloadedVideo.deleteVideosWithIds in one call; when none match, an empty array is passed.
     */
    public static void removeAllDownloadedVideosWithCourseID(String courseID) {
        if(UserManager.isUserConnected()) {
            Realm realm = Realm.getDefaultInstance();
            RealmResults<DownloadedVideo> downloadedVideos = realm.where(DownloadedVideo.class).equalTo("courseId", courseID).equalTo("userId",UserManager.currentUser().getIdentifier()).findAll();
            Set<String> arrayVideoToDelete = new HashSet<String>();
            for (DownloadedVideo downloadedVideo : downloadedVideos) {
                if (downloadedVideo.getCourseId().equals(courseID)) {
                    arrayVideoToDelete.add(downloadedVideo.getIdentifier());
                }
            }
            String[] arrayDeleteAll = new String[arrayVideoToDelete.size()];
            arrayDeleteAll = arrayVideoToDelete.toArray(arrayDeleteAll);
            DownloadedVideo.deleteVideosWithIds(arrayDeleteAll, Realm.getDefaultInstance());
        }
    }
}
