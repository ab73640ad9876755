/*
 * Stores a user profile in Realm under its identifier. It holds names and email, an access token
 * with a date kept next to it, a subscription link with its own expiration date, three course
 * lists and a link to the StripeCustomer that holds payment data. All fields are plain state with
 * getters and setters, and the class itself compares none of the dates.
 */
package com.elvavia.android2.Model;

import com.elvavia.android2.Model.Stripe.StripeCustomer;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class User extends RealmObject {

    private String firstName;
    public String getFirstName() {return firstName;}
    public void setFirstName(String newFirstName) {firstName = newFirstName;}

    private String lastName;
    public String getLastName() {return lastName;}
    public void setLastName(String newLastName) {lastName = newLastName;}

    private String email;
    public String getEmail() {return email;}
    public void setEmail(String newEmail) {email = newEmail;}

    private String accessToken;
    public String getAccessToken() {return accessToken;}
    public void setAccessToken(String newAccessToken){accessToken = newAccessToken;}

    private Date expirationDate;
    public Date getExpirationDate() {return expirationDate;}
    public void setExpirationDate(Date newExpirationDate) {expirationDate = newExpirationDate;}


    @PrimaryKey
    private String identifier;
    public String getIdentifier() {return identifier;}
    /**
     * Unlike StripeCard and StripeCustomer, the key has a setter here instead of being fixed by
     * findFirstOrCreate.
     */
    public void setIdentifier(String newIdentifier) {identifier = newIdentifier;}

    private Subscription subscription;
    public Subscription getSubscription() {return subscription;}
    public void setSubscription(Subscription newSubscription) {subscription = newSubscription;}

    /**
     * Kept on the user itself, next to the subscription link rather than inside it.
     */
    private Date subscriptionExpiration;
    public Date getSubscriptionExpiration() {return subscriptionExpiration;}
    public void setSubscriptionExpiration(Date newSubscriptionExpiration) {subscriptionExpiration = newSubscriptionExpiration;}

    /**
     * The three lists are independent link lists of Course, so one course can sit in favorites,
     * purchases and courses at once, and changing one list leaves the others alone.
     */
    private RealmList<Course> favorites;
    public RealmList<Course> getFavorites() {return favorites;}
    public void setFavorites(RealmList<Course> newFavorites) {favorites = newFavorites;}

    private RealmList<Course> purchases;
    public RealmList<Course> getPurchases() {return purchases;}
    public void setPurchases(RealmList<Course> newPurchases) {purchases = newPurchases;}

    private RealmList<Course> courses;
    public RealmList<Course> getCourses() {return courses;}
    public void setCourses(RealmList<Course> newCourses) {courses = newCourses;}

    private StripeCustomer stripeCustomer;
    public StripeCustomer getStripeCustomer() {return stripeCustomer;}
    public void setStripeCustomer(StripeCustomer newStripeCustomer) {stripeCustomer = newStripeCustomer;}


}
