/*
 * Shows all categories from CategoryManager in a two-column grid under a toolbar titled with the
 * categories string. A tap on a cell is resolved by position through a touch listener on the list.
 * It is logged to Firebase Analytics as a view-item-list event carrying the category title, then
 * turned into a category search on the results screen. The toolbar's up button finishes the
 * activity.
 */
package com.elvavia.android2.UI.Activities.Categories;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvavia.android2.Application.ApplicationAnalytics;
import com.elvavia.android2.Business.Managers.CategoryManager;
import com.elvavia.android2.Business.Managers.SearchManager;
import com.elvavia.android2.Model.Category;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Activities.Search.ResultsActivity;
import com.elvavia.android2.UI.Adapters.Categories.CategoriesAdapter;
import com.elvavia.android2.Utils.RecyclerItemClickListener;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.RealmResults;

public class CategoriesActivity extends AppCompatActivity {

    @BindView(R.id.categories_recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindString(R.string.categories)
    String activityTitle;

    private RealmResults<Category> mCategories;
    private CategoriesAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        ButterKnife.bind(this);
        setupActivity();
    }

    /**
     * Runs after ButterKnife.bind, since it uses the bound toolbar, title view and string.
     */
    private void setupActivity() {
        toolbarTitle.setText(activityTitle);
        initRecyclerView();
        // setSupportActionBar must come before the getSupportActionBar calls below, which act on
        // the action bar it installs. The built-in title is hidden because the toolbar_title view
        // shows it instead.
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Crashlytics.log("[" + getLocalClassName() + "] onResume");
    }

    private void initRecyclerView() {
        if (mRecyclerView != null) {
            mCategories = CategoryManager.fetchAllCategories();
            // Two spans per row, so categories fill the grid left to right, two at a time.
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            mRecyclerView.setNestedScrollingEnabled(false);
            mAdapter = new CategoriesAdapter(this, mCategories);
            mAdapter.setListener(new CategoriesAdapter.CategoryAdapterListener() {
                @Override
                public void onClickCategory(Category category) {

                }
            });
            // Item taps arrive through this touch listener, which reports the tapped item's
            // position.
            mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position indexes the same results the adapter shows, so the tapped cell
                    // maps to its category; for example, position 3 is the second column of the
                    // second row.
                    Category category = mCategories.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category.getTitle());
                    ApplicationAnalytics.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);

                    launchResultActivity(category.getIdentifier(), SearchManager.SearchType.CATEGORY, category.getTitle());
                }
            }));

            mRecyclerView.setAdapter(mAdapter);

        }
    }

    /**
     * Passes the category identifier, the search type and the title to ResultsActivity as extras
     * named idType, type and title.
     */
    private void launchResultActivity(String id, SearchManager.SearchType type, String title) {
        Intent i = new Intent(this, ResultsActivity.class);
        i.putExtra("idType", id);
        i.putExtra("type", type);
        i.putExtra("title", title);
        startActivity(i);

    }

}
