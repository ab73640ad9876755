/*
 * Stores a payment customer in Realm under its identifier, with an email, a list of cards and a
 * separate default card, found or created the same way as StripeCard.
 */
package com.elvavia.android2.Model.Stripe;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class StripeCustomer extends RealmObject {

    @PrimaryKey
    private String identifier;
    public String getIdentifier() {return identifier;}

    private String email;
    public String getEmail() {return email;}
    public void setEmail(String newEmail) {email = newEmail;}

    private RealmList<StripeCard> cards;
    public RealmList<StripeCard> getCards() {return cards;}
    public void setCards(RealmList<StripeCard> newCards) {cards = newCards;}

    public StripeCard getDefaultCard() {
        return defaultCard;
    }

    /**
     * Held as its own link; nothing here requires it to be one of the entries in cards.
     */
    private StripeCard defaultCard;
    public void setDefaultCard(StripeCard newDefaultCard) {defaultCard = newDefaultCard;}

    public static StripeCustomer findFirstOrCreate(Realm realm, String id) {
        StripeCustomer customer = realm.where(StripeCustomer.class).equalTo("identifier", id).findFirst();
        if (customer == null) {
            // Realm sets the primary key from id here, and this call needs an open write
            // transaction.
            customer = realm.createObject(StripeCustomer.class, id);
        }
        return customer;
    }
}
