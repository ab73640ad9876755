package com.elvavia.android2.Model;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The single stored configuration: subscriptions, categories, products and editors offered by the
 * server.
 */
public class Configuration extends RealmObject {

    private RealmList<Subscription> subscriptions;
    private RealmList<Category>     categories;
    private RealmList<Product>      products;
    private RealmList<Editor>       editors;

    public RealmList<Subscription>  getSubscriptions() { return subscriptions; }

    public void                     setSubscriptions(RealmList<Subscription> subscriptions) { this.subscriptions = subscriptions; }

    public RealmList<Category>      getCategories() { return categories; }

    public void                     setCategories(RealmList<Category> categories) { this.categories = categories; }

    public RealmList<Product>       getProducts() { return products; }

    public void                     setProducts(RealmList<Product> products) { this.products = products; }

    public RealmList<Editor>        getEditors() { return editors; }

    public void                     setEditors(RealmList<Editor> editors) { this.editors = editors; }

    /**
     * Returns the first stored Configuration. If none exists, it creates an empty one, which needs
     * the caller's write transaction.
     */
    public static Configuration findFirstOrCreate(Realm realm) {
        Configuration configuration = realm.where(Configuration.class).findFirst();
        if (configuration == null) {
            configuration = realm.createObject(Configuration.class);
        }
        return configuration;
    }
}
