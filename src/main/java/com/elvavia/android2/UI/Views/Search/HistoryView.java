/*
 * Shows the user's saved search history as a vertical list and reports a tapped entry's keyword to
 * a registered listener. Each constructor stores the context and inflater, then runs init, which
 * inflates the layout, binds the list view and wires it to the live history results. A Realm
 * change listener redraws the list whenever the stored history changes. A tap past the last
 * history row clears the whole history instead of reporting a keyword.
 */
package com.elvavia.android2.UI.Views.Search;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvavia.android2.Business.Managers.HistoryManager;
import com.elvavia.android2.Model.HistorySearch;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Adapters.Search.SearchHistoryAdapter;
import com.elvavia.android2.Utils.RecyclerItemClickListener;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class HistoryView extends RelativeLayout {

    private Context mContext;
    private LayoutInflater mInflater;
    private SearchHistoryAdapter mAdapter;
    /**
     * Live query results from HistoryManager. The adapter, the change listener and the click
     * handler all read this same collection, so a tapped list position maps directly to an index
     * here.
     */
    private RealmResults<HistorySearch> histories;
    private RealmChangeListener mChangeListener;
    /**
     * Must be set before the user taps a history row, because the click handler calls it directly.
     */
    private HistoryListener mHistoryListener;

    @BindView(R.id.recyclerHystory) RecyclerView recyclerHystory;

//region Listener

    public interface HistoryListener {
        void clickHistorySearch(String keyword);
    }

    public void setListener(HistoryListener listener) {
        this.mHistoryListener = listener;
    }

//endregion

//region Constructors

    public HistoryView(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public HistoryView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public HistoryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();

    }

//endregion

//region Initialisations of the view

    /**
     * Initialise of the view:
     *      - Inflate layout
     *      - Bind butterknife
     *      - Configure recyclerview
     */
    public void init() {
        // Attaches the inflated layout to this view itself, so the binding below can find the
        // RecyclerView among this view's children.
        mInflater.inflate(R.layout.view_history, this, true);
        // Must run before initRecyclerView: until binding fills recyclerHystory it is null, and
        // the list setup returns early.
        ButterKnife.bind(this);

        //Configure Recylcerview
        initRecyclerView();
    }

    /**
     * Update the recylcerview of the user search history
     */
    private void initRecyclerView() {

        // Without a context or a bound list there is nothing to configure, so the view stays
        // empty.
        if (mContext == null || recyclerHystory == null) {
            return;
        }

        recyclerHystory.setLayoutManager(new LinearLayoutManager(mContext));

        histories = HistoryManager.getAllHistory();

        mAdapter = new SearchHistoryAdapter(mContext, histories);
        recyclerHystory.setAdapter(mAdapter);
        // RealmResults update in place when history is written or deleted. This listener refreshes
        // the whole list on each change, including after the clear-all branch below.
        mChangeListener = new RealmChangeListener() {
            @Override
            public void onChange(Object element) {
                mAdapter.notifyDataSetChanged();
            }
        };
        histories.addChangeListener(mChangeListener);

        //Init click listener
        recyclerHystory.addOnItemTouchListener(
                new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Positions 0 to size-1 are history entries. For example, with 3 entries a
                        // tap at position 3 or beyond falls through to the clear branch.
                        if (position < histories.size()) {
                            mHistoryListener.clickHistorySearch(histories.get(position).getHistory());
                        } else {
                            HistoryManager.deleteAllHistory();
                        }
                    }
                })
        );
    }

//endregion

}
