/*
 * Wraps calls to Stripe's customer, card and charge endpoints and copies the returned customer and
 * card JSON into Realm. The request methods only issue calls through StripeHTTPClient and hand
 * back its raw response string as an Observable. The parse methods take a JSONObject of such a
 * response and write StripeCustomer and StripeCard rows. They open a Realm transaction before
 * calling createOrUpdateCustomer or createOrUpdateCard, and those helpers only commit or cancel a
 * transaction they opened themselves, so one outer transaction covers a customer and all its
 * cards. checkChargesWithDefaultCardID only compares a customer's default_source with a card ID
 * and emits an empty string or an error.
 */
package com.elvavia.android2.Business.Managers.Stripe;

import com.elvavia.android2.Business.Network.StripeHTTPClient;
import com.elvavia.android2.Model.Stripe.StripeCard;
import com.elvavia.android2.Model.Stripe.StripeCustomer;
import com.elvavia.android2.Model.User;
import com.elvavia.android2.Utils.RealmUtils;

import io.realm.Realm;
import io.realm.RealmList;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class StripeManager {

    /**
     * Token inside urlCustomer that fetchCustomer replaces with the real ID, so for ID "cus_1" the
     * path "customers/{customer_id}" becomes "customers/cus_1".
     */
    public static String customerID_placeholder = "{customer_id}";
    public static String urlCustomers = "customers";

    public static String urlSources = "sources";

    public static String urlCustomer = urlCustomers + "/" + customerID_placeholder;

    public static String urlCharge = "charges";

    /**
     * Message of the JSONException that checkChargesWithDefaultCardID emits when the default card
     * is not the expected one, which tells this case apart from a real parse error.
     */
    public static String STRIPE_ERROR_DIFF_CARD = "com.elvavia.diff_cards";

    public static Observable<String> fetchCustomer(String customerID){
        // Passes a relative path rather than a full URL, unlike the other request methods, which
        // build the scheme, the host and the "v1" segment themselves.
        String finalUrl = urlCustomer.replace(customerID_placeholder, customerID);
        return StripeHTTPClient.getInstance().get(finalUrl);
    }

    public static Observable<String> createCustomer(String token, String email) {
        // Email and card token travel as query parameters and the body is null, so the whole
        // request is carried by the URL; HttpUrl.Builder percent-encodes the values.
        HttpUrl url = new HttpUrl.Builder()
                .scheme(StripeHTTPClient.scheme)
                .host(StripeHTTPClient.host)
                .addPathSegment("v1")
                .addPathSegment(StripeManager.urlCustomers)
                .addQueryParameter("email", email)
                .addQueryParameter("source", token).build();
        return StripeHTTPClient.getInstance().post(url.toString(), null);
    }

    public static Observable<String> setDefaultCardToCustomer(String cardID, String customerID) {
        HttpUrl url = new HttpUrl.Builder()
                .scheme(StripeHTTPClient.scheme)
                .host(StripeHTTPClient.host)
                .addPathSegment("v1")
                .addPathSegment(StripeManager.urlCustomers)
                .addPathSegment(customerID)
                .addQueryParameter("default_source", cardID).build();
        return StripeHTTPClient.getInstance().post(url.toString(), null);
    }

    public static Observable<String> createCardForCustomer(String token, String customerID) {
        // Attaches the card token as a new source under customers/<customerID>/sources.
        HttpUrl url = new HttpUrl.Builder()
                .scheme(StripeHTTPClient.scheme)
                .host(StripeHTTPClient.host)
                .addPathSegment("v1")
                .addPathSegment(StripeManager.urlCustomers)
                .addPathSegment(customerID)
                .addPathSegment(StripeManager.urlSources)
                .addQueryParameter("source", token).build();
        return StripeHTTPClient.getInstance().post(url.toString(), null);
    }

    public static Observable<String> chargeCustomer(String customerID, int amount, String description) {
        // amount is sent as a whole number in Stripe's smallest currency unit and the currency is
        // fixed to euros, so 1500 charges 15.00 EUR.
        HttpUrl url = new HttpUrl.Builder()
                .scheme(StripeHTTPClient.scheme)
                .host(StripeHTTPClient.host)
                .addPathSegment("v1")
                .addPathSegment(urlCharge)
                .addQueryParameter("amount", Integer.toString(amount))
                .addQueryParameter("currency", "eur")
                .addQueryParameter("customer", customerID)
                .addQueryParameter("description", description).build();
        return StripeHTTPClient.getInstance().post(url.toString(), null);
    }

    public static Observable<String> parseJSONStripeCustomer(JSONObject jObject) {
        // Opening the transaction here makes createOrUpdateCustomer see an active one, so it
        // neither commits nor cancels it, and all its writes, nested cards included, land in this
        // single commit.
        return Observable.create((Observable.OnSubscribe<String>) subscriber -> {
            try {
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                // Stays empty when the JSON has no usable "id", so subscribers then receive ""
                // instead of an identifier.
                String identifier = "";
                StripeCustomer customer = createOrUpdateCustomer(jObject, realm);
                if (customer != null) {
                    identifier = customer.getIdentifier();
                }
                // The helper leaves this transaction open even when it found no customer, so this
                // commits whatever was written; the check skips the commit only if nothing is
                // open.
                if (realm.isInTransaction()) {
                    realm.commitTransaction();
                }
                subscriber.onNext(identifier);
                subscriber.onCompleted();
            } catch (JSONException e) {
                e.printStackTrace();
                RealmUtils.cancelTransactionIfNeeded();
                subscriber.onError(e);
            }
        });
    }

    public static Observable<String> parseJSONStripeCard(JSONObject jObject) {
        // Same transaction pattern as parseJSONStripeCustomer, applied to a single card object;
        // emits the card's identifier, or "" if it has no "id".
        return Observable.create((Observable.OnSubscribe<String>) subscriber -> {
            try {
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                String identifier = "";
                StripeCard card = createOrUpdateCard(jObject, realm);
                if (card != null) {
                    identifier = card.getIdentifier();
                }
                if (realm.isInTransaction()) {
                    realm.commitTransaction();
                }
                subscriber.onNext(identifier);
                subscriber.onCompleted();
            } catch (JSONException e) {
                e.printStackTrace();
                RealmUtils.cancelTransactionIfNeeded();
                subscriber.onError(e);
            }
        });
    }

    public static Observable<String> checkChargesWithDefaultCardID(JSONObject jCustomer,
                                                                   String userCardID) {
        return Observable.create((Observable.OnSubscribe<String>) subscriber -> {
            // Succeeds only when the customer's default_source equals userCardID, compared without
            // regard to case; "CARD_A" against "card_a" passes, while "card_A" against "card_B"
            // fails, as does a missing or null default_source.
            String defaultCardKey = "default_source";
            String cardID = null;
            if (jCustomer.has(defaultCardKey) && !jCustomer.isNull(defaultCardKey)) {
                try {
                    cardID = jCustomer.getString(defaultCardKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
            if (cardID != null && cardID.equalsIgnoreCase(userCardID)) {
                subscriber.onNext("");
                subscriber.onCompleted();
            } else {
                subscriber.onError(new JSONException(STRIPE_ERROR_DIFF_CARD));
            }
        });
    }

    /**
     * Finds or creates the StripeCustomer by its "id" and overwrites email, card list and default
     * card from whichever keys are present; a null realm falls back to the default instance. A
     * transaction is begun here only if none was open, and only then is it committed on success or
     * cancelled when there is no "id".
     */
    public static StripeCustomer createOrUpdateCustomer(JSONObject jCustomer, Realm realm) throws JSONException {

        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        Boolean shouldClose = false;
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
            shouldClose = true;
        }

        //Strings prep
        String identifierKey = "id";
        String emailKey = "email";
        String sourcesKey = "sources";
        String dataKey = "data";
        String defaultCardKey = "default_source";

        //Final object
        StripeCustomer customer = null;

        //Parsing
        if (jCustomer.has(identifierKey) && !jCustomer.isNull(identifierKey)) {
            // Without a non-null "id" no customer exists, nothing else is read and null is
            // returned.
            customer = StripeCustomer.findFirstOrCreate(realm, jCustomer.getString(identifierKey));
        }
        if (customer != null) {
            if (jCustomer.has(emailKey) && !jCustomer.isNull(emailKey)) {
                customer.setEmail(jCustomer.getString(emailKey));
            }
            if (jCustomer.has(sourcesKey) && !jCustomer.isNull(sourcesKey)) {
                JSONObject jSources = jCustomer.getJSONObject(sourcesKey);
                if (jSources.has(dataKey) && !jSources.isNull(dataKey)) {
                    JSONArray jCards = jSources.getJSONArray(dataKey);
                    // The stored card list is replaced, not merged: cards absent from "data" are
                    // dropped from the customer, an empty "data" array leaves it with no cards,
                    // and entries without an "id" are skipped.
                    RealmList<StripeCard> cards = new RealmList<>();
                    for (int index = 0; index < jCards.length(); index++) {
                        JSONObject jCard = jCards.getJSONObject(index);
                        // The realm is already in a transaction here, so createOrUpdateCard writes
                        // into it without committing.
                        StripeCard card = createOrUpdateCard(jCard, realm);
                        if (card != null) {
                            cards.add(card);
                        }
                    }
                    customer.setCards(cards);
                }
            }
            // Runs after the card loop so that a default card arriving in the same response is
            // already written and the query, which sees the transaction's own writes, can find it;
            // if no StripeCard has that identifier the default card becomes null.
            if (jCustomer.has(defaultCardKey) && !jCustomer.isNull(defaultCardKey)) {
                String cardID = jCustomer.getString(defaultCardKey);
                StripeCard card = realm.where(StripeCard.class).equalTo("identifier", cardID).findFirst();
                customer.setDefaultCard(card);
            }
            // Links the customer to the first User row found, if there is one.
            User user = realm.where(User.class).findFirst();
            if (user != null) {
                user.setStripeCustomer(customer);
            }

            if (shouldClose) { realm.commitTransaction(); }
        } else if (shouldClose) { realm.cancelTransaction(); }
        return customer;
    }

    /*
    // STRIPE CARD
    */

    public static StripeCard createOrUpdateCard(JSONObject jCard, Realm realmAdd) throws JSONException {

        // Finds or creates the card by "id"; a null realmAdd falls back to the default instance,
        // and a transaction is begun, committed or cancelled here only when none was open on
        // entry.
        Realm realm = realmAdd;
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }

        Boolean shouldClose = false;
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
            shouldClose = true;
        }

        String identifierKey = "id";
        String brandKey = "brand";
        String countryKey = "country";
        String expMonthKey = "exp_month";
        String expYearKey = "exp_year";
        String last4Key = "last4";

        StripeCard card = null;

        if (jCard.has(identifierKey) && !jCard.isNull(identifierKey)) {
            card = StripeCard.findFirstOrCreate(realm, jCard.getString(identifierKey));
        }
        // Each field is set only when its key is present and non-null, so a partial object keeps
        // stored values; JSON with just "id" and "last4" leaves brand, country and expiry
        // untouched.
        if (card != null) {
            if (jCard.has(brandKey) && !jCard.isNull(brandKey)) {
                card.setBrand(jCard.getString(brandKey));
            }
            if (jCard.has(countryKey) && !jCard.isNull(countryKey)) {
                card.setCountry(jCard.getString(countryKey));
            }
            if (jCard.has(expMonthKey) && !jCard.isNull(expMonthKey)) {
                card.setExpirationMonth(jCard.getInt(expMonthKey));
            }
            if (jCard.has(expYearKey) && !jCard.isNull(expYearKey)) {
                card.setExpirationYear(jCard.getInt(expYearKey));
            }
            if (jCard.has(last4Key) && !jCard.isNull(last4Key)) {
                card.setLast4Digits(jCard.getString(last4Key));
            }
            if (shouldClose) { realm.commitTransaction(); }
        } else if (shouldClose) { realm.cancelTransaction(); }
        return card;
    }
}
