package com.elvavia.android2.Business.Managers;

import com.elvavia.android2.Model.Chapter;
import com.elvavia.android2.Model.Lesson;

import io.realm.Realm;
import io.realm.RealmList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterManager {

    /**
     * "identifier" is required, otherwise null is returned. Absent or null fields keep the stored
     * values. A "lessons" array replaces the lesson list, each lesson linked back to this chapter.
     * Commits only a transaction this method opened itself.
     */
    public static Chapter createOrUpdateChapter(JSONObject jChapter, Realm realm) throws JSONException {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }

        Boolean shouldClose = false;
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
            shouldClose = true;
        }

        Chapter chapter = null;

        if (jChapter.has("identifier") && !jChapter.isNull("identifier")) {
            String identifier = jChapter.getString("identifier");

            //Looking for an existing chapter or retrieve a new one.
            chapter = Chapter.findFirstOrCreate(realm, identifier);
        }

        if (chapter == null) {
            if (shouldClose) {
                realm.cancelTransaction();
            }
            return null;
        }

        if (jChapter.has("title") && !jChapter.isNull("title")) {
            chapter.setTitle(jChapter.getString("title"));
        }

        if (jChapter.has("order") && !jChapter.isNull("order")) {
            chapter.setOrder(jChapter.getInt("order"));
        }

        if (jChapter.has("lessons") && !jChapter.isNull("lessons")) {
            JSONArray jLessons = jChapter.getJSONArray("lessons");
            RealmList<Lesson> lessons = new RealmList<>();
            for (int i = 0; i < jLessons.length(); ++i) {
                Lesson lesson = LessonManager.createOrUpdateLesson(jLessons.getJSONObject(i), realm);
                if (lesson != null) {
                    lesson.setChapter(chapter);
                    lessons.add(lesson);
                }
            }
            chapter.setLessons(lessons);
        }

        if (shouldClose) {
            realm.commitTransaction();
        }

        return chapter;
    }
}
