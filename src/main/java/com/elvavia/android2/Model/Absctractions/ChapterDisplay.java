/*
 * Flattens chapters and their lessons into one list of display rows, with each chapter row
 * followed by rows for its own lessons. The constructor decides whether a row wraps a chapter or a
 * lesson, and getIsTitle tells which getter holds a value while the other returns null.
 */
package com.elvavia.android2.Model.Absctractions;

import com.elvavia.android2.Model.Chapter;
import com.elvavia.android2.Model.Lesson;

import io.realm.RealmResults;

import java.util.ArrayList;

public class ChapterDisplay {
    private Chapter chapter;
    private Lesson lesson;
    private Boolean isTitle;
    /**
     * Set only for lesson rows; title rows keep the default 0.
     */
    private int lessonIndex;
    public int getLessonIndex() {return lessonIndex;}
    public void setLessonIndex(int newIndex) {lessonIndex = newIndex;}

    public ChapterDisplay(Chapter chapitre) {
        isTitle = true;
        chapter = chapitre;

    }

    public ChapterDisplay(Lesson lecon) {
        isTitle = false;
        lesson = lecon;
    }

    public Boolean getIsTitle() { return isTitle; }
    public Chapter getChapter() { return chapter; }
    public Lesson getLesson() {return lesson;}

    public static ArrayList<ChapterDisplay> generateChapterDisplayFromChapters(RealmResults<Chapter> chapters) {
        ArrayList<ChapterDisplay> chapterdisplays = new ArrayList<>();
        // Declared outside the chapter loop so the count carries on from one chapter to the next:
        // chapter A with two lessons and chapter B with one give rows A, A0, A1, B, B2.
        int index = 0;
        for(Chapter chapter : chapters) {
            ChapterDisplay title = new ChapterDisplay(chapter);
            chapterdisplays.add(title);

            for (Lesson lesson : chapter.getLessons()) {
                ChapterDisplay childLesson = new ChapterDisplay(lesson);

                // lessons are numbered across all chapters
                childLesson.setLessonIndex(index);
                chapterdisplays.add(childLesson);

                index++;
            }
        }
        return chapterdisplays;
    }
}
