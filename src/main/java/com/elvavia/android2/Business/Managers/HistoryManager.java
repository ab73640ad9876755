/*
 * Stores and reads search history entries in the Realm database. addHistory stamps the entry for a
 * search string with the current time, getAllHistory returns entries newest first, and
 * deleteAllHistory removes every entry in one transaction.
 */
package com.elvavia.android2.Business.Managers;

import com.elvavia.android2.Model.HistorySearch;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Date;

public class HistoryManager {

  /*
     Add a new history element in Realm.
   */
  public static HistorySearch addHistory(String search, Realm realm) {
    // A null realm falls back to the default instance.
    if(realm == null) {
      realm = Realm.getDefaultInstance();
    }

    // shouldClose is true only when this method opened the transaction. Inside a caller's
    // transaction the write joins it and the caller commits, since Realm does not allow a second
    // beginTransaction on the same instance.
    Boolean shouldClose = false;
    if(!realm.isInTransaction()) {
      realm.beginTransaction();
      shouldClose = true;
    }

    final HistorySearch history = HistorySearch.findFirstOrCreate(realm, search);
    // The date is stamped on every call, so getAllHistory's date-descending order puts the latest
    // search first.
    history.setDate(new Date());

    if(shouldClose) {
      realm.commitTransaction();
    }

    return history;
  }

  /*
      Retrieve all the history elements stored in Realm.
   */
  public static RealmResults<HistorySearch> getAllHistory() {
    Realm realm = Realm.getDefaultInstance();

    RealmResults<HistorySearch> results = realm.where(HistorySearch.class)
            .findAllSorted("date", Sort.DESCENDING);

    return results;
  }

  public static void deleteAllHistory() {
    Realm realm = Realm.getDefaultInstance();

    final RealmResults<HistorySearch> results = realm.where(HistorySearch.class).findAll();
    realm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        results.deleteAllFromRealm();
      }
    });
  }
}
