/*
 * Keeps the app's single stored Configuration in Realm in step with the server. fetchConfiguration
 * returns the raw response of the relative configuration endpoint, and parseJSON takes the parsed
 * object and writes each list it carries inside one transaction through the create helpers. Each
 * helper joins a transaction that is already open, or opens and commits its own when called
 * outside one, and replaces the matching list on the Configuration. The getters read that stored
 * object back as new lists sorted on one field, and they are empty when nothing has been stored
 * yet.
 */
package com.elvavia.android2.Business.Managers;

import com.elvavia.android2.Business.Network.HTTPClient;
import com.elvavia.android2.Model.Category;
import com.elvavia.android2.Model.Configuration;
import com.elvavia.android2.Model.Editor;
import com.elvavia.android2.Model.Product;
import com.elvavia.android2.Model.Subscription;
import com.elvavia.android2.Utils.RealmUtils;

import io.realm.Realm;
import io.realm.RealmList;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class ConfigurationManager {
    /**
     * Relative path handed to HTTPClient; it holds no placeholder, so it is used unchanged.
     */
    private static String configurationURL = "configuration";

    /**
     * Returns the first Configuration row, or null when none has been saved; the getters below
     * turn that null into an empty list.
     */
    public static Configuration fetchLocalConfiguration() {
        Realm realm = Realm.getDefaultInstance();
        Configuration configuration = realm.where(Configuration.class).findFirst();
        return configuration;
    }

    public static Observable<String> fetchConfiguration() {
        String finalUrl = configurationURL;
        return HTTPClient.getInstance().get(finalUrl);
    }

    /**
     * Copies the stored categories, ordered by title, into a new unmanaged list, so callers get an
     * empty list rather than null when no configuration exists.
     */
    public static RealmList<Category> getCategories() {
        RealmList<Category> categories = new RealmList<>();
        Configuration localConfig = ConfigurationManager.fetchLocalConfiguration();
        if (localConfig != null) {
            categories.addAll(localConfig.getCategories().sort("title"));
        }
        return categories;
    }

    /**
     * Same pattern as getCategories, ordered by product name.
     */
    public static RealmList<Product> getProducts() {
        RealmList<Product> products = new RealmList<>();
        Configuration localConfig = ConfigurationManager.fetchLocalConfiguration();
        if (localConfig != null) {
            products.addAll(localConfig.getProducts().sort("name"));
        }
        return products;
    }

    /**
     * Same pattern as getCategories, ordered by editor name.
     */
    public static RealmList<Editor> getEditors() {
        RealmList<Editor> editors = new RealmList<>();
        Configuration localConfig = ConfigurationManager.fetchLocalConfiguration();
        if (localConfig != null) {
            editors.addAll(localConfig.getEditors().sort("name"));
        }
        return editors;
    }

    /**
     * On subscription, emits the Configuration returned by whichever helper ran last, in the fixed
     * order subscriptions, categories, products, editors; a payload with none of these keys emits
     * null. A key whose value is JSON null is skipped like a missing one, so that list keeps its
     * stored content.
     */
    public static Observable<Configuration> parseJSON(final JSONObject jObject) {
        return Observable.create(
            new Observable.OnSubscribe<Configuration>() {
                @Override
                public void call(Subscriber<? super Configuration> subscriber) {
                    Configuration configuration = null;
                    Realm realm = Realm.getDefaultInstance();
                    try {
                        // Opening the transaction here makes every helper see it open and leave
                        // shouldClose false, so all four lists are committed together at the end
                        // rather than one by one.
                        realm.beginTransaction();
                        if (jObject.has("subscriptions") && !jObject.isNull("subscriptions")) {
                            JSONArray jSubscriptions = jObject.getJSONArray("subscriptions");
                            configuration = createSubscriptions(jSubscriptions, realm);
                        }
                        if (jObject.has("categories") && !jObject.isNull("categories")) {
                            JSONArray jCategories = jObject.getJSONArray("categories");
                            configuration = createCategories(jCategories, realm);
                        }
                        if (jObject.has("products") && !jObject.isNull("products")) {
                            JSONArray jProducts = jObject.getJSONArray("products");
                            configuration = createProducts(jProducts, realm);
                        }
                        if (jObject.has("editors") && !jObject.isNull("editors")) {
                            JSONArray jEditors = jObject.getJSONArray("editors");
                            configuration = createEditors(jEditors, realm);
                        }
                        // The check keeps the commit from failing if the transaction is no longer
                        // open at this point.
                        if (realm.isInTransaction()) {
                            realm.commitTransaction();
                        }

                        subscriber.onNext(configuration);
                        subscriber.onCompleted();

                    } catch (JSONException | ParseException e) {
                        e.printStackTrace();
                        RealmUtils.cancelTransactionIfNeeded();
                        subscriber.onError(e);
                    }
                    // Reached after both the success and the failure path, once the subscriber has
                    // been told.
                    realm.close();
                }
            }
        );
    }

    /**
     * Rebuilds the configuration's subscription list from the array in array order, dropping
     * entries for which SubscriptionManager returns null. When no transaction is open it opens one
     * and commits it itself, so it can also be used outside parseJSON.
     */
    private static Configuration createSubscriptions(JSONArray jSubscriptions, Realm realm) throws JSONException, ParseException {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        Boolean shouldClose = false;
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
            shouldClose = true;
        }
        Configuration configuration = Configuration.findFirstOrCreate(realm);
        int i;
        RealmList<Subscription> subscriptions = new RealmList<>();
        for (i = 0; i < jSubscriptions.length(); ++i) {
            JSONObject jSubscription = jSubscriptions.getJSONObject(i);
            Subscription subscription = SubscriptionManager.createOrUpdateSubscription(jSubscription, realm);
            if (subscription != null) {
                subscriptions.add(subscription);
            }
        }
        configuration.setSubscriptions(subscriptions);
        if (shouldClose) {
            realm.commitTransaction();
        }
        return configuration;
    }

    /**
     * Same shape as createSubscriptions, with a mark call before the array is read and a removal
     * call after the new list is set; keep those three steps in this order, since moving either
     * call changes which stored categories survive the update.
     */
    private static Configuration createCategories(JSONArray jCategories, Realm realm) throws JSONException, ParseException {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        Boolean shouldClose = false;
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
            shouldClose = true;
        }
        Configuration configuration = Configuration.findFirstOrCreate(realm);
        CategoryManager.markAllCategoriesAsRemoved(realm);
        RealmList<Category> categories = new RealmList<>();
        int i;
        for (i = 0; i < jCategories.length(); ++i) {
            JSONObject jCategory = jCategories.getJSONObject(i);
            Category category = CategoryManager.createOrUpdateCategory(jCategory, realm);
            if (category != null) {
                categories.add(category);
            }
        }
        configuration.setCategories(categories);
        CategoryManager.removeCategoriesMarkedAsRemoved(realm);
        if (shouldClose) {
            realm.commitTransaction();
        }
        return configuration;
    }

    /**
     * Same shape as createSubscriptions; because parseJSON calls it last, its Configuration is the
     * one emitted whenever editors are present.
     */
    private static Configuration createEditors(JSONArray jEditors, Realm realm) throws JSONException, ParseException {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        Boolean shouldClose = false;
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
            shouldClose = true;
        }
        Configuration configuration = Configuration.findFirstOrCreate(realm);
        int i;
        RealmList<Editor> editors = new RealmList<>();
        for (i = 0; i < jEditors.length(); ++i) {
            JSONObject jEditor = jEditors.getJSONObject(i);
            Editor editor = EditorManager.createOrUpdateEditor(jEditor, realm);
            if (editor != null) {
                editors.add(editor);
            }
        }
        configuration.setEditors(editors);
        if (shouldClose) {
            realm.commitTransaction();
        }
        return configuration;
    }

    /**
     * Same shape as createSubscriptions, building the product list through ProductManager.
     */
    private static Configuration createProducts(JSONArray jProducts, Realm realm) throws JSONException, ParseException {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        Boolean shouldClose = false;
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
            shouldClose = true;
        }
        Configuration configuration = Configuration.findFirstOrCreate(realm);
        int i;
        RealmList<Product> products = new RealmList<>();
        for (i = 0; i < jProducts.length(); ++i) {
            JSONObject jProduct = jProducts.getJSONObject(i);
            Product product = ProductManager.createOrUpdateProduct(jProduct, realm);
            if (product != null) {
                products.add(product);
            }
        }
        configuration.setProducts(products);
        if (shouldClose) {
            realm.commitTransaction();
        }
        return configuration;
    }
}
