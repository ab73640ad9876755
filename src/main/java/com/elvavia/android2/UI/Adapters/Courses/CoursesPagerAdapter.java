package com.elvavia.android2.UI.Adapters.Courses;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager of prebuilt page views: page i is the i-th view given to addView. The views are kept for
 * the life of the adapter.
 */
public class CoursesPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<View> views = new ArrayList<>();

    public CoursesPagerAdapter(Context context) {
        this.mContext = context;
    }

    public void addView(View view) {
        views.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the match.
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
