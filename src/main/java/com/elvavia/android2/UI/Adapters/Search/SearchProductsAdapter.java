package com.elvavia.android2.UI.Adapters.Search;

import android.content.Context;

import com.elvavia.android2.Model.Product;

import io.realm.RealmList;

/**
 * The products under one group headed by the given title, in list order.
 */
public class SearchProductsAdapter extends SearchListAdapter<Product> {

    public SearchProductsAdapter(Context context, RealmList<Product> products, String title) {
        super(context, products, title);
    }

    @Override
    protected String getChildText(Product item) {
        return item.getName();
    }
}
