/*
 * Feeds a RecyclerView from a Realm query of categories, with each one shown in a category card.
 * onCreateViewHolder sizes each card from the parent's measured width, and onBindViewHolder passes
 * the category at that position to CategoryViewHolder. getItemCount reports zero while the results
 * are null or no longer valid, so no row reads invalid Realm data.
 */
package com.elvavia.android2.UI.Adapters.Categories;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavia.android2.Model.Category;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Adapters.Home.SectionDetailsAdapter;
import com.elvavia.android2.UI.Views.Categories.CategoryViewHolder;

import io.realm.RealmList;
import io.realm.RealmResults;

public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface CategoryAdapterListener {

        public void onClickCategory(Category category);
    }

    // Attributes
    private RealmResults<Category> mCategories;
    private SectionDetailsAdapter adapter;
    private RealmList<Course> courses;
    private Context mContext;
    private CategoryAdapterListener mListener;

    public RealmResults<Category> getCategories() {
        return mCategories;
    }

    public void setCategories(RealmResults<Category> categories) {
        mCategories = categories;
    }

    public void setListener(CategoryAdapterListener listener) {
        mListener = listener;
    }

    public CategoriesAdapter(Context context, RealmResults<Category> mCategories) {
        this.mCategories = mCategories;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_category, null);

        // Each card is half the parent's measured width wide and 93% of that high; a parent of
        // 1080 px gives 540 by 502 px, after the integer cast drops the fraction.
        view.setLayoutParams(new ViewGroup.LayoutParams(parent.getMeasuredWidth() / 2, (int) (0.93 * (parent.getMeasuredWidth() / 2))));
        // create a new view holder
        RecyclerView.ViewHolder viewHolder = new CategoryViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CategoryViewHolder categorycvh = (CategoryViewHolder) holder;
        // RecyclerView only binds positions below getItemCount, so this index stays within the
        // same results.
        final Category category = mCategories.get(position);

        categorycvh.bindViewWithCategory(mContext, category);
    }

    @Override
    public int getItemCount() {
        // isValid turns false once the Realm behind the results is closed, and reading size then
        // is not allowed.
        if (mCategories != null && mCategories.isValid()) {
            return mCategories.size();
        } else {
            return 0;
        }
    }
}
