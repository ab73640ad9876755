/*
 * Merges one editor JSON object into Realm by identifier and returns the managed Editor, or null
 * when the identifier is missing or null. It joins the caller's open transaction, as in
 * ConfigurationManager.createEditors, and otherwise opens its own, committing it on success and
 * cancelling it on the null path.
 */
package com.elvavia.android2.Business.Managers;

import com.elvavia.android2.Model.Editor;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class EditorManager {
    public static Editor createOrUpdateEditor(JSONObject jEditor, Realm realm) throws JSONException {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        Boolean shouldClose = false;
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
            shouldClose = true;
        }
        String identifierKey = "identifier";
        String nameKey = "name";
        Editor editor = null;
        if (jEditor.has(identifierKey) && !jEditor.isNull(identifierKey)) {
            editor = Editor.findFirstOrCreate(realm, jEditor.getString(identifierKey));
        }
        if (editor == null) {
            if (shouldClose) {
                realm.cancelTransaction();
            }
            return null;
        }
        if (jEditor.has(nameKey) && !jEditor.isNull(nameKey)) {
            editor.setName(jEditor.getString(nameKey));
        }
        if (shouldClose) {
            realm.commitTransaction();
        }
        return editor;
    }
}
