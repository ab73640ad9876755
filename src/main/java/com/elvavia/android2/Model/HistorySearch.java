/*
 * Records past search queries in Realm, with the query text as primary key and the time it was
 * first stored.
 */
package com.elvavia.android2.Model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class HistorySearch extends RealmObject {

    @PrimaryKey
    private String history;

    private Date date;

    public String getHistory() {
        return history;
    }

    public void setSearch(String history) {
        this.history = history;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * The date is set only on creation, so repeating an earlier query keeps its first date;
     * creating needs a write transaction.
     */
    public static HistorySearch findFirstOrCreate(Realm realm, String search) {
        HistorySearch hist = realm.where(HistorySearch.class).equalTo("history",search).findFirst();
        if (hist == null) {
            hist = realm.createObject(HistorySearch.class,search);
            hist.setDate(new Date());
        }

        return hist;
    }
}
