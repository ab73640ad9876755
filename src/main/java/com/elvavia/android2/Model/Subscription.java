/*
 * Stores a subscription offer as a Realm record: name, period label, currency, features and a
 * price. The price is persisted as a whole number of hundredths in dbPrice. setDbPrice rounds and
 * marks up an incoming price before storing it, and getPrice converts back to two decimals. The
 * period string is matched against the labels of SubscriptionType to classify the offer, and that
 * type feeds getPaymentDescription.
 */
package com.elvavia.android2.Model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Subscription extends RealmObject {
    @PrimaryKey
    private String          identifier;
    private String          name;
    private String          period;
    private String          currency;
    private String          features;
    /**
     * The price in hundredths; it is the only persisted price.
     */
    private long            dbPrice;
    /**
     * Not persisted; getPrice ignores this field and always derives the value from dbPrice.
     */
    @Ignore
    private BigDecimal      price;

    public String           getIdentifier() { return identifier; }

    public void             setIdentifier(String identifier) { this.identifier = identifier; }

    public String           getName() { return name; }

    public void             setName(String name) { this.name = name; }

    public void             setPeriod(String period) { this.period = period; }

    public String           getCurrency() { return currency; }

    public void             setCurrency(String currency) { this.currency = currency; }

    public String           getFeatures() { return features; }

    public void             setFeatures(String features) { this.features = features; }

    public long             getDbPrice() { return dbPrice; }

    /**
     * Rounds up, applies a 1.05 multiplier, rounds up again and scales by 100. Example: 9.2 rounds
     * to 10, times 1.05 is 10.5, rounding gives 11, so 1100 is stored.
     */
    public void             setDbPrice(double newPrice) {

        BigDecimal bigDecimal = new BigDecimal(Math.ceil(newPrice));

        BigDecimal priceWithVat = bigDecimal.multiply(new BigDecimal(1.05));

        newPrice = Math.ceil(priceWithVat.floatValue());

        BigDecimal bigDecimal2 = new BigDecimal(newPrice);

        BigDecimal priceWithZero = bigDecimal2.multiply(new BigDecimal(100));

        dbPrice = priceWithZero.longValue();
    }

    /**
     * Divides by 100 with two decimals, half-up, so 1100 becomes 11.00.
     */
    public BigDecimal       getPrice() {
        BigDecimal price = new BigDecimal(getDbPrice());
        return price.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
    }

    public void             setPrice(BigDecimal price) { this.price = price; }

    /**
     * The overridden labels are what getSubscriptionType compares period against; NONE keeps its
     * default name.
     */
    public enum             SubscriptionType {
        ANNUALLY {
            public String toString() {
                return "Annuel";
            }
        },
        MONTHLY {
            public String toString() {
                return "Mensuel";
            }
        },
        NONE
    }

    public static Subscription findFirstOrCreate(Realm realm, String identifier) {
        Subscription sub = realm.where(Subscription.class).equalTo("identifier", identifier).findFirst();
        if (sub == null) {
            sub = realm.createObject(Subscription.class, identifier);
        }
        return sub;
    }

    /**
     * Sorting by identifier is a string sort.
     */
    public static RealmResults<Subscription> getAllSubscriptions() {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(Subscription.class).findAll().sort("identifier");
    }

    /**
     * Case-insensitive, so a period of "annuel" gives ANNUALLY; a null or unmatched period gives
     * NONE.
     */
    public SubscriptionType getSubscriptionType() {
        SubscriptionType result = SubscriptionType.NONE;

        if (period != null) {
            if (period.equalsIgnoreCase(SubscriptionType.ANNUALLY.toString())) {
                result = SubscriptionType.ANNUALLY;
            } else if (period.equalsIgnoreCase(SubscriptionType.MONTHLY.toString())) {
                result = SubscriptionType.MONTHLY;
            }
        }

        return result;
    }

    /**
     * The result is wrapped in literal double quotes. Example: id "abc" with an annual period
     * gives "Paiement pour un abonnement : Annuel (id : abc)" in quotes; NONE prints as "NONE".
     */
    public String getPaymentDescription() {

        String identifier = getIdentifier() != null ? getIdentifier() : "identifiant inconnu";
        String type = getSubscriptionType().toString() != null ? getSubscriptionType().toString() : "type inconnu";

        return  "\"Paiement pour un abonnement : " + type + " (id : " + identifier + ")\"";

    }
}
