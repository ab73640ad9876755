/*
 * Rolls back any open write transaction on the default Realm instance, then closes that instance.
 */
package com.elvavia.android2.Utils;

import io.realm.Realm;

public class RealmUtils {

    public static void cancelTransactionIfNeeded() {
        Realm realm = Realm.getDefaultInstance();
        if (realm.isInTransaction()) {
            realm.cancelTransaction();
        }
        realm.close();
    }
}
