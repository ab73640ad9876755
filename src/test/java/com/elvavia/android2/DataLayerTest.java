package com.elvavia.android2;

import com.elvavia.android2.Business.Managers.CategoryManager;
import com.elvavia.android2.Business.Managers.ConfigurationManager;
import com.elvavia.android2.Business.Managers.CourseManager;
import com.elvavia.android2.Model.Category;
import com.elvavia.android2.Model.Chapter;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.Model.Lesson;

import io.realm.RealmResults;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The data layer (issue 3) through the app's own managers, on the Realm store of the running
 * Application.
 */
@RunWith(AppTestRunner.class)
public class DataLayerTest {

    private static final String CONFIGURATION = "{\"subscriptions\":[{\"identifier\":\"1\",\"name\":\"Annuel\",\"price\":199}],"
            + "\"categories\":[{\"identifier\":\"1\",\"title\":\"Bureautique\"},{\"identifier\":\"2\",\"title\":\"Développement\"}],"
            + "\"products\":[],\"editors\":[]}";

    private static void parseConfiguration(String json) throws Exception {
        ConfigurationManager.parseJSON(new JSONObject(json)).toBlocking().single();
    }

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

        parseConfiguration("{\"categories\":[{\"identifier\":\"2\",\"title\":\"Développement\"}]}");
        assertEquals("[Développement]", categoryTitles().toString());
        assertEquals(1, CategoryManager.fetchAllCategories().size());
        // The sections the second configuration does not name are kept.
        assertEquals(1, ConfigurationManager.fetchLocalConfiguration().getSubscriptions().size());
    }

    @Test
    public void courseChaptersComeBackSortedWithTheirLessonsLinked() throws Exception {
        CourseManager.parseJSONCourse(new JSONObject("{\"identifier\":\"7\",\"title\":\"Java\",\"chapters\":["
                + "{\"identifier\":\"72\",\"title\":\"Second\",\"order\":2,\"lessons\":[{\"identifier\":\"721\",\"order\":1,\"duration\":60}]},"
                + "{\"identifier\":\"71\",\"title\":\"First\",\"order\":1,\"lessons\":[{\"identifier\":\"712\",\"order\":2},{\"identifier\":\"711\",\"order\":1}]}]}"))
                .toBlocking().single();

        Course course = CourseManager.findCourseByID("7");
        RealmResults<Chapter> chapters = course.getChapters().sort("order");
        assertEquals("First", chapters.get(0).getTitle());
        assertEquals("Second", chapters.get(1).getTitle());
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
        categories.addChangeListener(results -> calls.incrementAndGet());

        parseConfiguration("{\"categories\":[{\"identifier\":\"1\",\"title\":\"Tableurs\"},{\"identifier\":\"2\",\"title\":\"Développement\"}]}");
        AppTestSupport.waitFor("the listener", () -> calls.get() == 1);
        assertEquals("Développement", categories.get(0).getTitle());
        assertEquals("Tableurs", categories.get(1).getTitle());
    }

    @Test
    public void aFailedParseCancelsItsTransactionAndLeavesTheStoreAsItWas() throws Exception {
        parseConfiguration(CONFIGURATION);
        // The subscriptions are cleared and a category is added before the bad entry throws.
        try {
            parseConfiguration("{\"subscriptions\":[],\"categories\":[{\"identifier\":\"9\",\"title\":\"Nouveau\"},\"bad\"]}");
            fail("the bad category should fail the parse");
        } catch (RuntimeException expected) {
            assertTrue(expected.getCause() instanceof org.json.JSONException);
        }

        assertEquals(1, ConfigurationManager.fetchLocalConfiguration().getSubscriptions().size());
        assertEquals("[Bureautique, Développement]", categoryTitles().toString());
        assertEquals(2, CategoryManager.fetchAllCategories().size());
        for (Category category : CategoryManager.fetchAllCategories()) {
            assertTrue(!category.isRemoved());
        }
    }
}
