package com.elvavia.android2.UI.Adapters.Search;

import android.content.Context;

import com.elvavia.android2.Model.Editor;

import io.realm.RealmList;

/**
 * The editors under one group headed by the given title, in list order.
 */
public class SearchEditorsAdapter extends SearchListAdapter<Editor> {

    public SearchEditorsAdapter(Context context, RealmList<Editor> editors, String title) {
        super(context, editors, title);
    }

    @Override
    protected String getChildText(Editor item) {
        return item.getName();
    }
}
