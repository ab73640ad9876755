package com.elvavia.android2.UI.Adapters.Search;

import android.content.Context;

import com.elvavia.android2.Model.Category;

import io.realm.RealmList;

/**
 * The categories under one group headed by the given title, in list order.
 */
public class SearchCategoriesAdapter extends SearchListAdapter<Category> {

    public SearchCategoriesAdapter(Context context, RealmList<Category> categories, String title) {
        super(context, categories, title);
    }

    @Override
    protected String getChildText(Category item) {
        return item.getTitle();
    }
}
