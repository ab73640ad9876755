/*
 * Stores a user review as a Realm record: reviewer names, a rating, a comment and a creation date,
 * keyed by identifier. getCompositeName formats the reviewer label shown before the review.
 */
package com.elvavia.android2.Model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Review extends RealmObject {
    @PrimaryKey
    String      identifier;
    String      firstname;
    String      lastname;
    int         rating;
    String      comment;
    Date        createdAt;

    public String      getIdentifier() { return identifier; }

    public void        setIdentifier(String identifier) { this.identifier = identifier; }

    public String      getFirstname() { return firstname; }

    public void        setFirstname(String firstname) { this.firstname = firstname; }

    public String      getLastname() { return lastname; }

    public void        setLastname(String lastname) { this.lastname = lastname; }

    public int         getRating() { return rating; }

    public void        setRating(int rating) { this.rating = rating; }

    public String      getComment() { return comment; }

    public void        setComment(String comment) { this.comment = comment; }

    public Date        getCreatedAt() { return createdAt;}

    public void        setCreatedAt(Date date) { this.createdAt = date; }

    /**
     * Returns the review with this key or creates one; createObject requires an open write
     * transaction.
     */
    public static Review findFirstOrCreate(Realm realm, String identifier) {
        Review review = realm.where(Review.class).equalTo("identifier", identifier).findFirst();
        if (review == null) {
            review = realm.createObject(Review.class, identifier);
        }
        return review;
    }

    /**
     * Example: "Jean" and "Dupont" give "Jean D. - "; a null first name gives "D. - ", and a null
     * or empty last name drops the initial and separator, so both missing give "".
     */
    public String       getCompositeName() {
        String name = "";
        String firstname = getFirstname();
        if (firstname != null) {
            name += firstname + " ";
        }
        String lastname = getLastname();
        if (lastname != null && lastname.length() > 0) {
            name += lastname.charAt(0) + ". - ";
        }
        return name;
    }
}
