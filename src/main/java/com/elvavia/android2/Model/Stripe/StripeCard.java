/*
 * Stores a payment card's display details as a Realm object keyed by identifier, and derives an
 * expiry check, a short label and a brand icon from them. findFirstOrCreate reuses the stored row
 * for an identifier or makes one, so repeated calls never add a second card with the same key;
 * Realm lets createObject run only inside an open write transaction. The expiry check compares
 * stored fields with the device clock, while shortName and getDrawableCard work only on the brand
 * and digit strings.
 */
package com.elvavia.android2.Model.Stripe;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.elvavia.android2.R;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Calendar;
import java.util.Date;

public class StripeCard extends RealmObject {

    private String brand;
    public String getBrand() {return brand;}
    public void setBrand(String newBrand) {brand = newBrand;}

    private String country;
    public String getCountry() {return country;}
    public void setCountry(String newCountry) {country = newCountry;}

    private String cvcCheck;
    public String getCvcCheck() {return cvcCheck;}
    public void setCvcCheck(String newCvcCheck) {cvcCheck = newCvcCheck;}

    private int expirationMonth;
    public int getExpirationMonth() {return expirationMonth;}
    public void setExpirationMonth(int newExpirationMonth) {expirationMonth = newExpirationMonth;}

    private int expirationYear;
    public int getExpirationYear() {return expirationYear;}
    public void setExpirationYear(int newExpirationYear) {expirationYear = newExpirationYear;}

    private String last4Digits;
    public String getLast4Digits() {return last4Digits;}
    public void setLast4Digits(String newLast4Digits) {last4Digits = newLast4Digits;}

    /**
     * No setter: the key is given once, through createObject in findFirstOrCreate.
     */
    @PrimaryKey
    private String identifier;
    public String getIdentifier() {return identifier;}

    public static StripeCard findFirstOrCreate(Realm realm, String id) {
        StripeCard card = realm.where(StripeCard.class).equalTo("identifier", id).findFirst();
        if (card == null) {
            card = realm.createObject(StripeCard.class, id);
        }
        return card;
    }

    public boolean isCardValid(){
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int lastYearExpiration = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so in May this is 4; with expirationYear equal to the
        // current year, an expirationMonth of 5 gives 4 < 5, true, while in June 5 < 5 gives
        // false. Any later year returns true and any earlier year returns false.
        int lastMonthExpiration = c.get(Calendar.MONTH);
        // Month Expired when year is the same and month of card is inferior of month of the actual date
        // or year is inferior
        return (getExpirationYear() == lastYearExpiration && lastMonthExpiration < getExpirationMonth())
                || getExpirationYear() > lastYearExpiration;
    }

    /**
     * Missing parts become empty strings, but the separating space is always kept: brand Visa with
     * digits 4242 gives "Visa (Fin 4242)", and a null brand gives " (Fin 4242)".
     */
    public String shortName() {
        String cardBrand = "";
        String Last4Digits="";
        if (this.getBrand() != null)
            cardBrand =  this.getBrand();
        if (this.getLast4Digits()!=null) {
            Last4Digits = "(Fin "+this.getLast4Digits()+")";
        }
        return cardBrand+" "+Last4Digits;
    }


    public static Drawable getDrawableCard(String brand, Context context) {
        Drawable cardDrawable;
        // Matching is exact and case-sensitive, and any other brand falls back to the generic card
        // icon; a null brand throws NullPointerException from the String switch.
        switch(brand) {
            case "American Express":
                cardDrawable = ContextCompat.getDrawable(context, R.drawable.ic_amex);
                break;
            case "Visa":
                cardDrawable = ContextCompat.getDrawable(context, R.drawable.ic_visa);
                break;
            case "Discover":
                cardDrawable = ContextCompat.getDrawable(context, R.drawable.ic_discover);
                break;
            case "JCB":
                cardDrawable = ContextCompat.getDrawable(context, R.drawable.ic_jcb);
                break;
            case "MasterCard":
                cardDrawable = ContextCompat.getDrawable(context, R.drawable.ic_mastercard);
                break;
            case "Diners Club":
                cardDrawable = ContextCompat.getDrawable(context, R.drawable.ic_diners);
                break;
            default:
                cardDrawable = ContextCompat.getDrawable(context, R.drawable.card_icon);
                break;
        }
        return cardDrawable;
    }

}
