/*
 * Measures with a huge height bound so the layout manager lays out every item, then writes the
 * measured height into its own layout params so no scrolling is needed.
 */
package com.elvavia.android2.UI.Utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * RV that resizes its height in order to display all its items
 */

public class UnscrollableRecyclerView extends RecyclerView {

    public UnscrollableRecyclerView(Context context) {
        super(context);
    }

    public UnscrollableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnscrollableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits the 30 bits MeasureSpec uses for size, since its top two
        // bits hold the mode. AT_MOST lets the content take whatever height its items need.
        int heightMeasureSpec_custom = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Changes the existing layout params in place, so the view must already have params from
        // its parent.
        params.height = getMeasuredHeight();
    }
}
