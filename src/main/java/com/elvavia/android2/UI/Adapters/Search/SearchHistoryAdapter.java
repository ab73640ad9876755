/*
 * Lists stored search history from a Realm query, followed by one extra row holding a delete-all
 * button. getItemCount adds one slot to the result size. getItemViewType maps positions below the
 * size to history rows and the final position to the button, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder fills history rows with their text and shows the button only
 * when at least one entry exists. With no history, the only row is a hidden button, and a null
 * result set gives zero rows.
 */
package com.elvavia.android2.UI.Adapters.Search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavia.android2.Model.HistorySearch;
import com.elvavia.android2.R;

import io.realm.RealmResults;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //----------------------------------------------------------------------------------------------
    /// Field Constants

    private static final int VIEW_TYPE_HISTORY = 0;
    /**
     * Row type for the trailing slot, whose position equals the history count.
     */
    private static final int VIEW_TYPE_BUTTON = 1;

    //----------------------------------------------------------------------------------------------
    /// Fields

    private RealmResults<HistorySearch> mHistories;
    private Context mContext;

    //----------------------------------------------------------------------------------------------
    /// Custom Getters/Setters

    public RealmResults<HistorySearch> getHistories() {
        return mHistories;
    }

    /**
     * Swaps the backing results without notifying; any refresh is up to the caller.
     */
    public void setHistories(RealmResults<HistorySearch> histories) {
        this.mHistories = histories;
    }

    //----------------------------------------------------------------------------------------------
    /// Constructor(s)

    public SearchHistoryAdapter(Context context, RealmResults<HistorySearch> lists) {
        this.mHistories = lists;
        this.mContext = context;
    }
    //----------------------------------------------------------------------------------------------
    /// Methods
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        // Récuperer le view type de chacun des layout si on veut modifier un layout en particulier.
        switch (viewType) {
            case VIEW_TYPE_HISTORY:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_history, null);
                viewHolder = new SearchViewHolder(v);
                break;
            case VIEW_TYPE_BUTTON:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_button_delete, null);
                viewHolder = new ButtonDeleteViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // With no history the one remaining position is the button row, hidden: size 0 gives a
        // count of 1, and position 0 binds as a gone button.
        if (mHistories.size() != 0) {
            if (position < mHistories.size()) {
                SearchViewHolder searchViewHolder = (SearchViewHolder) holder;
                HistorySearch item = mHistories.get(position);
                searchViewHolder.searchText.setText(item.getHistory());
            } else {
                // Only the last position reaches here, e.g. with 3 entries position 3 is the
                // button.
                ButtonDeleteViewHolder buttonDeleteViewHolder = (ButtonDeleteViewHolder) holder;
                buttonDeleteViewHolder.deleteAll.setVisibility(View.VISIBLE);
            }
        } else {
            ButtonDeleteViewHolder buttonDeleteViewHolder = (ButtonDeleteViewHolder) holder;
            buttonDeleteViewHolder.deleteAll.setVisibility(View.GONE);
        }

        // Crée un bouton dans le recyclerview en fin de liste si les résultats on autre chose que
        // 0 résultats

    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 2 entries, positions 0 and 1 are history rows and position 2 is the
        // button.
        return (position < mHistories.size()) ? VIEW_TYPE_HISTORY : VIEW_TYPE_BUTTON;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the delete-all row; null results give an empty list.
        return (mHistories != null) ? mHistories.size() + 1 : 0;
    }

    //----------------------------------------------------------------------------------------------
    /// Inner Classes

    public class SearchViewHolder extends RecyclerView.ViewHolder {

        protected TextView searchText;


        public SearchViewHolder(View view) {
            super(view);
            this.searchText = (TextView) view.findViewById(R.id.search);
        }
    }

    public class ButtonDeleteViewHolder extends RecyclerView.ViewHolder {

        protected TextView deleteAll;

        public ButtonDeleteViewHolder(View view) {
            super(view);
            this.deleteAll = (TextView) view.findViewById(R.id.deleteAll);
        }
    }

}
