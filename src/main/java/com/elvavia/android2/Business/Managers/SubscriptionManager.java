/*
 * Stores subscription plans from JSON into Realm, looks them up by identifier and starts a
 * purchase request. createOrUpdateSubscription joins a transaction the caller already has open, or
 * opens and finishes its own. This lets it run alone or inside a larger import. purchase only
 * fills the id into a relative URL and returns HTTPClient's response as an Observable.
 */
package com.elvavia.android2.Business.Managers;

import com.elvavia.android2.Business.Network.HTTPClient;
import com.elvavia.android2.Model.Subscription;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class SubscriptionManager {

    /**
     * Queries the default Realm for the first subscription with that identifier, or null if none
     * is stored.
     */
    public static Subscription findSubscriptionByID(String subscriptionID) {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(Subscription.class).equalTo("identifier", subscriptionID).findFirst();

    }

    public static Subscription createOrUpdateSubscription(JSONObject jSubscription, Realm inputRealm) throws JSONException {

        Subscription subscription = null;

        // A null inputRealm falls back to the default Realm.
        Realm realm;
        if (inputRealm != null) {
            realm = inputRealm;
        } else {
            realm = Realm.getDefaultInstance();
        }


        // shouldClose marks that this method opened the transaction, so only then does it commit
        // or cancel; a caller's transaction is left for the caller to finish.
        Boolean shouldClose = false;
        if (!realm.isInTransaction()) {
            shouldClose = true;
            realm.beginTransaction();
        }

        String identifierKey = "identifier";
        String nameKey = "name";
        String priceKey = "price";
        String currencyKey = "currency";
        String periodKey = "periode";
        String featuresKey = "features";


        if (jSubscription.has(identifierKey) && !jSubscription.isNull(identifierKey)) {
            subscription = Subscription.findFirstOrCreate(realm, jSubscription.getString(identifierKey));
        }
        // Without an identifier nothing is stored and null is returned.
        if (subscription == null) {
            if (shouldClose) {
                realm.cancelTransaction();
            }
            return null;
        }

        // Each field is written only when present and not null, so absent keys keep the values
        // already stored.
        if (jSubscription.has(nameKey) && !jSubscription.isNull(nameKey)) {
            subscription.setName(jSubscription.getString(nameKey));
        }
        if (jSubscription.has(priceKey) && !jSubscription.isNull(priceKey)) {
            try {
                subscription.setDbPrice(jSubscription.getDouble(priceKey));
            } catch (JSONException e) {
                // A price that is not a number throws; a transaction opened here is cancelled.
                if (shouldClose) {
                    realm.cancelTransaction();
                }
                throw e;
            }
        }
        if (jSubscription.has(currencyKey) && !jSubscription.isNull(currencyKey)) {
            subscription.setCurrency(jSubscription.getString(currencyKey));
        }
        if (jSubscription.has(periodKey) && !jSubscription.isNull(periodKey)) {
            subscription.setPeriod(jSubscription.getString(periodKey));
        }
        if (jSubscription.has(featuresKey) && !jSubscription.isNull(featuresKey)) {
            subscription.setFeatures(jSubscription.getString(featuresKey));
        }

        if (shouldClose) {
            realm.commitTransaction();
        }

        return subscription;

    }

    public static String subscriptionIDPlaceholder = "{subscription_id}";

    public static String purchaseURL = "subscriptions/" + subscriptionIDPlaceholder + "/purchase";
    public static Observable<String> purchase(final String subscriptionID) {
        // For id 7 this gives subscriptions/7/purchase, a path without scheme or host, unlike the
        // full URL built in search.
        String finalUrl = purchaseURL.replace(SubscriptionManager.subscriptionIDPlaceholder, subscriptionID);
        return HTTPClient.getInstance().get(finalUrl);
    }
}
