/*
 * Creates or updates a Product in Realm from API JSON, matched by its identifier, and joins the
 * caller's transaction when one is open.
 */
package com.elvavia.android2.Business.Managers;

import com.elvavia.android2.Model.Product;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductManager {

    /**
     * A null realm falls back to the default instance. If this method opened the transaction, it
     * also commits or cancels it.
     */
    public static Product createOrUpdateProduct(JSONObject jProduct, Realm realm) throws JSONException {
        if(realm == null) {
            realm = Realm.getDefaultInstance();
        }

        Boolean shouldClose = false;
        if(!realm.isInTransaction()) {
            realm.beginTransaction();
            shouldClose = true;
        }

            Product product = null;

            if(jProduct.has("identifier") && !jProduct.isNull("identifier")) {
                String identifier = jProduct.getString("identifier");

                //Looking for an existing product or retrieve a new one.
                product = Product.findFirstOrCreate(realm, identifier);
            }

            // JSON without a non-null identifier yields null and writes nothing.
            if(product == null) {
                if(shouldClose) {
                    realm.cancelTransaction();
                }
                return null;
            }

            // A missing or null name keeps the name stored earlier.
            if(jProduct.has("name") && !jProduct.isNull("name")) {
                String name = jProduct.getString("name");

                product.setName(name);
            }


        if(shouldClose) {
            realm.commitTransaction();
        }

        return product;
    }
}
