/*
 * Builds search requests for the mobile API and turns search responses into stored courses plus a
 * list of ids. search sets one filter chosen by SearchType, a sort and a page window, then hands
 * the URL to HTTPClient. The caller parses the returned text into a JSONObject and passes it to
 * parseSearch. parseSearch writes each returned course into the default Realm in one transaction
 * and emits a SearchResult holding the total count and this page's course identifiers.
 */
package com.elvavia.android2.Business.Managers;

import com.elvavia.android2.Business.Network.HTTPClient;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.UI.Utils.SearchResult;
import com.elvavia.android2.Utils.RealmUtils;

import io.realm.Realm;
import io.realm.RealmList;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class SearchManager {
    private static String searchURL = "search";

    /**
     * Each constant's toString is the value sent as the sort parameter; NONE is sent as recent.
     */
    public enum SortType {
        RATING {
            @Override
            public String toString() {
                return "rating";
            }
        },
        POPULAR {
            @Override
            public String toString() {
                return "popular";
            }
        },
        NONE {
            @Override
            public String toString() {
                return "recent";
            }
        },
    }

    public enum SearchType {
        TEXT, CATEGORY, PRODUCT, EDITOR,
    }

    /**
     * Returns false for every sort type, so search always sends ascending=false.
     */
    private static boolean sortOrder(SortType sortType) {
        return false;
    }

    /**
     * Every filter key is always sent: only the one matching searchType carries searchValue, and
     * the rest go out empty. For example, CATEGORY with 12, POPULAR, offset 20 and limit 10 yields
     * api/mobile/search with filter=, category_id=12, product_id=, editor_id=, sort=popular,
     * offset=20, limit=10 and ascending=false.
     */
    public static Observable<String> search(SearchType searchType, String searchValue, SortType sortType, int offset, int limit) {
        String searchTextKey = "filter";
        String searchTextValue = "";

        String categoryKey = "category_id";
        String categoryValue = "";

        String productKey = "product_id";
        String productValue = "";

        String editorKey = "editor_id";
        String editorValue = "";


        switch (searchType) {
            case TEXT:
                searchTextValue = searchValue;
                break;
            case CATEGORY:
                categoryValue = searchValue;
                break;
            case PRODUCT:
                productValue = searchValue;
                break;
            case EDITOR:
                editorValue = searchValue;
                break;
        }

        HttpUrl url = new HttpUrl.Builder()
                .scheme(HTTPClient.scheme)
                .host(HTTPClient.host)
                .addPathSegment("api")
                .addPathSegment("mobile")
                .addPathSegment(searchURL)
                .addQueryParameter(searchTextKey, searchTextValue)
                .addQueryParameter(categoryKey, categoryValue)
                .addQueryParameter(productKey, productValue)
                .addQueryParameter(editorKey, editorValue)
                .addQueryParameter("sort", sortType.toString())
                .addQueryParameter("offset", String.valueOf(offset))
                .addQueryParameter("limit", String.valueOf(limit))
                .addQueryParameter("ascending", sortOrder(sortType) ? "true" : "false")
                .build();

        return HTTPClient.getInstance().get(url.toString());
    }

    /**
     * The body runs on each subscription and emits one SearchResult then completes, or reports an
     * error on malformed JSON.
     */
    public static Observable<SearchResult> parseSearch(final JSONObject jObject) {
        return Observable.create(
                new Observable.OnSubscribe<SearchResult>() {
                    @Override
                    public void call(Subscriber<? super SearchResult> subscriber) {
                        try {
                            RealmList<Course> courses = new RealmList<>();

                            String elementsKey = "results";

                            Realm realm = Realm.getDefaultInstance();
                            // One transaction covers all course writes, and the same Realm is
                            // handed to CourseManager for each course.
                            realm.beginTransaction();

                            // A missing or null results array leaves the list empty, giving a
                            // result with no ids.
                            if (jObject.has(elementsKey) && !jObject.isNull(elementsKey)) {
                                JSONArray jCourses = jObject.getJSONArray(elementsKey);
                                for (int index = 0;index < jCourses.length() ;index++) {
                                    JSONObject jCourse = jCourses.getJSONObject(index);
                                    Course course = CourseManager.createOrUpdateCourse(jCourse, realm);
                                    // Entries for which no course comes back are skipped, so there
                                    // can be fewer ids than array entries.
                                    if (course != null) {
                                        courses.add(course);
                                    }
                                }
                            }

                            int resultCount = 0;
                            // results_count is the total the server reports, not the size of this
                            // page; it stays 0 when absent.
                            if (jObject.has("results_count")) {
                                resultCount = jObject.getInt("results_count");
                            }

                            // Committing only while a transaction is open avoids the exception
                            // Realm throws when commitTransaction has none active.
                            if (realm.isInTransaction()) {
                                realm.commitTransaction();
                            }

                            String[] ids = new String[courses.size()];

                            for (int index = 0; index < courses.size(); index++) {
                                Course course = courses.get(index);
                                ids[index] = course.getIdentifier();
                            }

                            SearchResult searchResult = new SearchResult(resultCount, ids);

                            subscriber.onNext(searchResult);
                            subscriber.onCompleted();
                        } catch (JSONException e) {
                            // On a parse error the open transaction is cancelled, so partial
                            // course writes are discarded before the error is passed on.
                            RealmUtils.cancelTransactionIfNeeded();
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                }
        );
    }
}
