/*
 * Watches downward scrolls of a RecyclerView and calls the abstract willDisplayBottom once the
 * last item is on screen, for example so a subclass can load more. Each downward scroll reads the
 * child count, item count and first visible position from the layout manager. The three fields
 * only cache the latest readings.
 */
package com.elvavia.android2.UI.Utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Scroll listener for RecyclerView in order to track when the user scrolls to the end
 */
public abstract class BottomScrollListener extends RecyclerView.OnScrollListener {
    //Data
    private int firstVisibleItemCount =0;
    private int visibleItemCount    = 0;
    private int totalItemCount      = 0;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Upward scrolls and horizontal-only scrolls (dy <= 0) are ignored.
        if (dy > 0) { //check for scroll down only
            visibleItemCount    = recyclerView.getLayoutManager().getChildCount();
            totalItemCount      = recyclerView.getLayoutManager().getItemCount();
            firstVisibleItemCount = this.getFirstVisibleItem(recyclerView.getLayoutManager());

            //if next view is displayed
            if ((visibleItemCount + firstVisibleItemCount) >= totalItemCount) {
                // Example: 5 visible children from position 15 of 20 items gives 20 >= 20, so it
                // fires, and it fires again on every further downward scroll while at the end.
                willDisplayBottom();
            }
        }
    }

    /**
     * LinearLayoutManager and its subclasses report their first visible position.
     * StaggeredGridLayoutManager uses the first span's position, with null letting the manager
     * allocate the array. Other managers, or any exception, give 0.
     */
    private int getFirstVisibleItem(RecyclerView.LayoutManager layoutManager) {
        int firstVisibleItem = 0;

        if(layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
            firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        } else if(layoutManager instanceof StaggeredGridLayoutManager) {
            try {
                StaggeredGridLayoutManager staggerGridLayoutManager = (StaggeredGridLayoutManager)layoutManager;
                int[] firstAllPositions = null;
                firstVisibleItem = staggerGridLayoutManager.findFirstVisibleItemPositions(firstAllPositions)[0];
            } catch (Exception ex) {
                //crashed for whatever reason
            }
        }

        return firstVisibleItem;
    }

    public abstract void willDisplayBottom();

}
