/*
 * Loads the home screen's sections and their courses, either from the network or from the Realm
 * database. fetchHome requests the home path through HTTPClient. parseJSON takes a parsed response
 * and writes everything in one Realm transaction, then emits the saved Home. Within that
 * transaction, createHome builds the section list, createOrUpdateSection fills each section, and
 * CourseManager.createOrUpdateCourse fills each course on the same realm. fetchLocalHome and
 * fetchSections read back what was stored.
 */
package com.elvavia.android2.Business.Managers;

import com.elvavia.android2.Business.Network.HTTPClient;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.Model.Home;
import com.elvavia.android2.Model.Section;
import com.elvavia.android2.Utils.RealmUtils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/*
    Fetch and creates the Home data from the Api.
 */
public class HomeManager {
    /**
     * This relative path is the only input to fetchHome's request URL.
     */
    private static String homeURL = "home";

    /*
        Retrieve the Home data from Realm.
     */
    public static Home fetchLocalHome() {
        Realm realm = Realm.getDefaultInstance();

        // Only the first Home is read, and the result is null when none has been stored yet.
        Home home =
                realm.where(Home.class).findFirst();

        return home;
    }

    /*
        Retrieving the sections from Realm.
     */
    public static RealmResults<Section> fetchSections() {
        Realm realm = Realm.getDefaultInstance();

        // The query runs asynchronously, so the returned results are not loaded at first. They
        // fill in once Realm finishes, sorted ascending by each section's order.
        RealmResults<Section> sections =
                realm.where(Section.class)
                        .findAllSortedAsync("order");

        return sections;
    }


    /*
        Fetching the Home data from the Api.
     */
    public static Observable<String> fetchHome() {
        String finalUrl = homeURL;

        return HTTPClient.getInstance().get(finalUrl);
    }

    /*
        Method to parse the Api results for the Home data.
     */
    public static Observable<Home> parseJSON(final JSONObject jObject) {
        return Observable.create(new Observable.OnSubscribe<Home>() {
            @Override
            public void call(Subscriber<? super Home> subscriber) {

                try {

                    // When elements is missing or null, the subscriber receives no events at all.
                    if(jObject.has("elements") && !jObject.isNull("elements")) {
                        JSONArray jSections = jObject.getJSONArray("elements");

                        Realm realm = Realm.getDefaultInstance();

                        // Opening the transaction here makes createHome, each section and each
                        // course join it instead of committing on their own, so the whole home is
                        // written as one unit.
                        realm.beginTransaction();

                        Home home = createHome(jSections, realm);

                        if(realm.isInTransaction())
                            realm.commitTransaction();

                        subscriber.onNext(home);
                        subscriber.onCompleted();

                    }

                } catch (JSONException | ParseException e) {
                    // On a JSON or date parse failure, RealmUtils.cancelTransactionIfNeeded is
                    // called before the error is passed on, so partly written sections are not
                    // committed with it.
                    e.printStackTrace();
                    RealmUtils.cancelTransactionIfNeeded();

                    subscriber.onError(e);
                }
            }
        });
    }

    //root Home.
    private static Home createHome(JSONArray jSections, Realm realm) throws JSONException, ParseException {
        // A null realm falls back to the default instance. shouldClose then lets the method either
        // join an open transaction or open and commit its own.
        if(realm == null) {
            realm = Realm.getDefaultInstance();
        }

        Boolean shouldClose = false;
        if(!realm.isInTransaction()) {
            realm.beginTransaction();
            shouldClose = true;
        }

        //Retrieving the home object.
        Home home = Home.findFirstOrCreate(realm);

        //Creating the sections.
        RealmList<Section> sections = new RealmList<>();

        // A section without an identifier comes back null and is skipped, so the list can be
        // shorter than the JSON array. An empty array gives home an empty list.
        for(int i = 0; i < jSections.length(); i++) {
            JSONObject jSection = jSections.getJSONObject(i);

            Section section = createOrUpdateSection(jSection, realm);

            if(section != null)
                sections.add(section);

        }

        // The new list replaces the previous links. Sections missing from this response are no
        // longer reachable from home, but their objects stay stored.
        home.setSections(sections);

        if(shouldClose) {
            realm.commitTransaction();
        }


        return home;
    }

    /**
     * Returns the section matched by identifier and updated from the JSON, or null when the JSON
     * has no usable identifier. It joins the caller's transaction when one is open.
     */
    public static Section createOrUpdateSection(JSONObject jSection, Realm realm) throws JSONException {
        if(realm == null) {
            realm = Realm.getDefaultInstance();
        }

        Boolean shouldClose = false;
        if(!realm.isInTransaction()) {
            realm.beginTransaction();
            shouldClose = true;
        }

            Section section = null;

            if(jSection.has("identifier") && !jSection.isNull("identifier")) {
                String identifier = jSection.getString("identifier");

                //Looking for an existing section or retrieve a new one.
                section = Section.findFirstOrCreate(realm, identifier);
            }

            // Without an identifier, the transaction is cancelled only if this method opened it. A
            // caller's transaction stays open for its other writes.
            if(section == null) {
                if(shouldClose) {
                    realm.cancelTransaction();
                }
                return null;
            }

            // Absent or null fields leave the stored value untouched, so a partial payload only
            // updates what it carries.
            if(jSection.has("title") && !jSection.isNull("title")) {
                String title = jSection.getString("title");

                section.setTitle(title);
            }

            // fetchSections sorts on this order value.
            if(jSection.has("order") && !jSection.isNull("order")) {
                int order = jSection.getInt("order");

                section.setOrder(order);
            }

            //Creating the courses.
            if(jSection.has("elements") && !jSection.isNull("elements")) {
                JSONArray jCourses = jSection.getJSONArray("elements");

                // A fresh list replaces the section's courses. Courses without an identifier come
                // back null from CourseManager and are left out.
                RealmList<Course> courses = new RealmList<>();
                for(int j = 0; j < jCourses.length(); j++) {
                    JSONObject jCourse = jCourses.getJSONObject(j);

                    Course course = CourseManager.createOrUpdateCourse(jCourse, realm);

                    if(course != null)
                        courses.add(course);
                }

                section.setCourses(courses);
            }


        if(shouldClose) {
            realm.commitTransaction();
        }

        return section;
    }
}
