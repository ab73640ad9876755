package com.elvavia.android2.UI.Adapters.Details;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager of the tablet detail tabs. Pages can be added, inserted and removed while the adapter is
 * attached; page i is always views[i], so callers keep the tabs in the same order.
 */
public class DetailsPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<View> views = new ArrayList<>();

    public DetailsPagerAdapter(Context context) {
        this.mContext = context;
    }

    public void addView(View view) {
        addView(view, views.size());
    }

    public void addView(View view, int position) {
        views.add(position, view);
        notifyDataSetChanged();
    }

    /**
     * The pager is detached and attached again so that it drops the removed page and rebuilds the
     * others at their new positions.
     */
    public void removeView(ViewPager pager, int position) {
        pager.setAdapter(null);
        views.remove(position);
        pager.setAdapter(this);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // A page no longer in the list is dropped by the pager; the others move to their index.
        int index = views.indexOf(object);
        return index == -1 ? POSITION_NONE : index;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
