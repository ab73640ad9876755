package com.elvavia.android2.UI.Adapters.Search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elvavia.android2.R;

import io.realm.RealmList;
import io.realm.RealmModel;

/**
 * One group headed by the given title, whose children are the items in list order, so a child
 * position is also the index in the list. Subclasses give the text shown for an item.
 */
public abstract class SearchListAdapter<T extends RealmModel> extends BaseExpandableListAdapter {

    private Context mContext;
    private RealmList<T> mItems;
    private String mTitle;

    protected SearchListAdapter(Context context, RealmList<T> items, String title) {
        this.mContext = context;
        this.mItems = items;
        this.mTitle = title;
    }

    /** The text of the item's child row. */
    protected abstract String getChildText(T item);

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return (mItems != null) ? mItems.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mTitle;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mItems.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_group, parent, false);
        }
        ((TextView) convertView).setText(mTitle);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_child, parent, false);
        }
        ((TextView) convertView).setText(getChildText(mItems.get(childPosition)));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the list's child click listener to fire.
        return true;
    }
}
