/*
 * Writes lessons from API JSON into Realm and keeps their viewing state in step, both locally and
 * on the server. createOrUpdateLesson copies fields onto the lesson matched by identifier, joining
 * the caller's transaction when there is one. markLessonAsSeen flags the lesson and calls
 * CourseManager.updateProgression for its course inside the same transaction, then notifies the
 * server through updateProgression. updateLocalProgression and findLessonByID look lessons up by
 * the same identifier field.
 */
package com.elvavia.android2.Business.Managers;

import com.elvavia.android2.Business.Network.HTTPClient;
import com.elvavia.android2.Model.Lesson;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class LessonManager {

  public static String lessonIDPlaceholder = "{lesson_id}";
  /**
   * updateProgression swaps the placeholder for the lesson id, so id 42 gives
   * updateProgression/42.
   */
  public static String updateProgressionURL = "updateProgression/" + lessonIDPlaceholder;

    /**
     * Quality levels carry fixed raw values from 0 to 2. create maps a raw value back by scanning
     * values(), so 1 gives HIGH, and 5 gives null because no constant matches.
     */
    public enum Quality {
        NORMAL(0),
        HIGH(1),
        EXCELLENT(2);

        private int value;

        Quality(int value) {
            this.value = value;
        }

        public int rawValue() {
            return this.value;
        }

        public static Quality create(int value) {
            for (Quality quality: values()) {
                if(quality.rawValue() == value) {
                    return quality;
                }
            }

            return null;
        }
    }

  /**
   * Returns null without writing anything when the JSON lacks a non-null identifier. Otherwise
   * every present, non-null field overwrites the stored one, and absent fields keep their earlier
   * values.
   */
  public static Lesson createOrUpdateLesson(JSONObject jLesson, Realm realm) throws JSONException {
    if (realm == null) {
      realm = Realm.getDefaultInstance();
    }

    Boolean shouldClose = false;
    if (!realm.isInTransaction()) {
      realm.beginTransaction();
      shouldClose = true;
    }

    Lesson lesson = null;

    if (jLesson.has("identifier") && !jLesson.isNull("identifier")) {
      String identifier = jLesson.getString("identifier");

      //Looking for an existing lesson or retrieve a new one.
      lesson = Lesson.findFirstOrCreate(realm, identifier);
    }

    if (lesson == null) {
      if (shouldClose) {
        realm.cancelTransaction();
      }
      return null;
    }

    if (jLesson.has("order") && !jLesson.isNull("order")) {
      int order = jLesson.getInt("order");

      lesson.setOrder(order);
    }

    if (jLesson.has("title") && !jLesson.isNull("title")) {
      String title = jLesson.getString("title");

      lesson.setTitle(title);
    }

    // A seen value from the server overwrites any flag set locally by markLessonAsSeen.
    if (jLesson.has("seen") && !jLesson.isNull("seen")) {
      Boolean seen = jLesson.getBoolean("seen");

      lesson.setSeen(seen);
    }

    if (jLesson.has("duration") && !jLesson.isNull("duration")) {
      int duration = jLesson.getInt("duration");

      lesson.setDuration(duration);
    }

    // Set URL
    if (jLesson.has("video_sd_url") && !jLesson.isNull("video_sd_url")) {
      String url = jLesson.getString("video_sd_url");
      lesson.setUrlVideoSD(url);
    }

    if (jLesson.has("video_md_url") && !jLesson.isNull("video_md_url")) {
      String url = jLesson.getString("video_md_url");
      lesson.setUrlVideoMD(url);
    }

    if (jLesson.has("video_hd_url") && !jLesson.isNull("video_hd_url")) {
      String url = jLesson.getString("video_hd_url");
      lesson.setUrlVideoHD(url);
    }


    if (shouldClose) {
      realm.commitTransaction();
    }

    return lesson;
  }

  private static Observable<String> updateProgression(String lessonID) {
    String finalURL = updateProgressionURL.replace(lessonIDPlaceholder, lessonID);

    return HTTPClient.getInstance().get(finalURL);
  }

  public static void markLessonAsSeen(String lessonID) {
    Realm realm = Realm.getDefaultInstance();

    // One transaction covers both the seen flag and the course progression update, and
    // CourseManager.updateProgression is called with this realm while it is open.
    realm.beginTransaction();

    Lesson lesson = realm.where(Lesson.class)
            .equalTo("identifier", lessonID)
            .findFirst();

    if (lesson != null) {
      lesson.setSeen(true);
    }

    // The course update needs the whole lesson, chapter, course chain. A lesson without a chapter
    // or course is still marked seen, but no progression is recomputed.
    if(lesson != null && lesson.getChapter() != null && lesson.getChapter().getCourse() != null) {
      String courseID = lesson.getChapter().getCourse().getIdentifier();
      CourseManager.updateProgression(courseID, realm);
    }

    // The local change is committed before the server request starts, so the stored seen state
    // does not depend on the request's outcome.
    realm.commitTransaction();

    //Updating the progression on server.
    updateProgression(lessonID)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<String>() {
      // The callbacks are empty, so neither the response nor an error changes local data. Results
      // are only delivered on the main thread.
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {

      }

      @Override
      public void onNext(String response) {

      }
    });
  }


  /**
   * If no lesson has this identifier, the transaction commits with no change.
   */
  public static void updateLocalProgression(String lessonID, int newProgression) {
    Realm realm = Realm.getDefaultInstance();

    realm.beginTransaction();

    Lesson lesson = realm.where(Lesson.class)
            .equalTo("identifier", lessonID)
            .findFirst();

    if(lesson != null) {
      lesson.setProgression(newProgression);
    }

    realm.commitTransaction();
  }

  /**
   * Returns null when no lesson has this identifier.
   */
  public static Lesson findLessonByID(String lessonID) {

    Realm realm = Realm.getDefaultInstance();

    Lesson lesson = realm.where(Lesson.class)
            .equalTo("identifier", lessonID)
            .findFirst();

    return lesson;
  }
}
