/*
 * Stores a product, keyed by identifier with a display name, as a Realm record.
 */
package com.elvavia.android2.Model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Product extends RealmObject {
    @PrimaryKey
    private String      identifier;
    private String      name;

    public String       getIdentifier() {return identifier;}

    public void         setIdentifier(String identifier) {this.identifier = identifier;}

    public String       getName() { return name; }

    public void         setName(String name) { this.name = name; }

    /**
     * Returns the product with this primary key, creating an empty one on a miss; must run inside
     * a write transaction.
     */
    public static Product findFirstOrCreate(Realm realm, String identifier) {
        Product product = realm.where(Product.class).equalTo("identifier", identifier).findFirst();
        if (product == null) {
            product = realm.createObject(Product.class, identifier);
        }
        return product;
    }
}
