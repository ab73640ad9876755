/*
 * Drives the search tab: three expandable lists (categories, products, editors) filled from the
 * locally stored configuration, plus a free-text box that swaps the catalog for a history panel
 * while it has focus. init inflates and binds the layout, starts a configuration fetch, reads the
 * three lists and gives them to adapters, then wires all listeners. Every route to results,
 * whether list tap, history tap, typed search or See all, starts ResultsActivity with idType, type
 * and title extras. The isExpanded flag is shared by the group expand/collapse listeners and
 * onBackPressed, and the edit text's focus state decides whether history or catalog is visible.
 */
package com.elvavia.android2.UI.Views.Search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvavia.android2.Application.ApplicationAnalytics;
import com.elvavia.android2.Business.Managers.ConfigurationManager;
import com.elvavia.android2.Business.Managers.HistoryManager;
import com.elvavia.android2.Business.Managers.SearchManager;
import com.elvavia.android2.Business.Network.JSONParser;
import com.elvavia.android2.Model.Category;
import com.elvavia.android2.Model.Configuration;
import com.elvavia.android2.Model.Editor;
import com.elvavia.android2.Model.Product;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Activities.Home.HomeActivity;
import com.elvavia.android2.UI.Activities.Search.ResultsActivity;
import com.elvavia.android2.UI.Adapters.Search.SearchCategoriesAdapter;
import com.elvavia.android2.UI.Adapters.Search.SearchEditorsAdapter;
import com.elvavia.android2.UI.Adapters.Search.SearchProductsAdapter;
import com.elvavia.android2.Utils.DialogUtils;
import com.elvavia.android2.Utils.KeyboardUtils;
import com.elvavia.android2.Utils.ResizeAnimation;
import com.elvavia.android2.Utils.ScreenUtils;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;

import io.realm.Realm;
import io.realm.RealmList;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * As a HomeBottomNavigationBar it re-runs the configuration fetch in bottomBarWillDisplayView and
 * answers onBackPressed with whether the back press was left unhandled.
 */
public class SearchView extends RelativeLayout implements HomeActivity.HomeBottomNavigationBar{

    /**
     * Title sent to ResultsActivity when See all is pressed, with an empty identifier.
     */
    @BindString(R.string.search_all_catalog)
    String allCatalogTitle;

    @BindView(R.id.categoriesExpandableList)
    ExpandableListView categoriesExpandableList;

    @BindView(R.id.productsExpandableList)
    ExpandableListView productsExpandableList;

    @BindView(R.id.editorsExpandableList)
    ExpandableListView editorsExpandableList;

    @BindView(R.id.sep)
    View sep;

    @BindView(R.id.search_edit_text)
    EditText searchEditText;

    @BindView(R.id.search_cancel)
    TextView searchCancel;

    @BindView(R.id.seeAll)
    TextView seeAll;

    private Observable<TextViewTextChangeEvent> searchChangeObservable;

    // Data
    private SearchProductsAdapter adapterProducts;
    private SearchCategoriesAdapter adapterCategories;
    private SearchEditorsAdapter adapterEditors;

    /**
     * Read once in initLists; the child click handlers index these lists directly, so their order
     * must match what the adapters display.
     */
    private RealmList<Category> categories;
    private RealmList<Product> products;
    private RealmList<Editor> editors;

    private Configuration configuration;
    @BindView(R.id.search_clear_btn)
    ImageView mClearButton;

    /**
     * Set by any group expand and cleared by any collapse or by onBackPressed; while true, back
     * collapses the lists instead of leaving.
     */
    private boolean isExpanded = false;

    // Local
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * layoutHistory and layoutCatalog are toggled together by openHistory and closeHistory so that
     * only one of them is visible.
     */
    @BindView(R.id.layoutHistory)
    HistoryView layoutHistory;

    @BindView(R.id.layoutCatalog)
    View layoutCatalog;

    /**
     * All three constructors store the context and inflater before init, because init and the
     * listeners use mContext.
     */
    public SearchView(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);

        init();
    }


    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);

        init();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mInflater = LayoutInflater.from(context);

        init();
    }

    /**
     * Inflate and bind must come first since every later step touches bound views; initLists must
     * run before the adapters are built because they receive the lists.
     */
    public void init() {
        inflate(mContext, R.layout.view_search, this);
        ButterKnife.bind(this);

        // Starts the asynchronous fetch; the lists below are read immediately from
        // ConfigurationManager and do not wait for it.
        loadSearch();
        initLists();

        adapterProducts = new SearchProductsAdapter(mContext, products, getResources().getString(R.string.products));
        adapterCategories = new SearchCategoriesAdapter(mContext, categories, getResources().getString(R.string.categories));
        adapterEditors = new SearchEditorsAdapter(mContext, editors, getResources().getString(R.string.editors));

        categoriesExpandableList.setAdapter(adapterCategories);
        productsExpandableList.setAdapter(adapterProducts);
        editorsExpandableList.setAdapter(adapterEditors);

        listenerToHandleClickOnChild();
        listenerToHandleVisisiblity();
        listenerSearchView();

        initEditText();
    }

    private void initLists() {
        this.configuration = ConfigurationManager.fetchLocalConfiguration();
        this.products = ConfigurationManager.getProducts();
        this.categories = ConfigurationManager.getCategories();
        this.editors = ConfigurationManager.getEditors();
    }


    private void listenerSearchView() {


        // A tapped history entry is used as both the identifier and the title of a TEXT search, so
        // it is also logged as a search event.
        layoutHistory.setListener(new HistoryView.HistoryListener() {
            @Override
            public void clickHistorySearch(String term) {
                launchResultActivity(term, SearchManager.SearchType.TEXT, term);
            }
        });


        // Shows the clear button whenever the box has at least one character and hides it at zero,
        // e.g. typing "a" shows it, deleting back to "" hides it.
        RxTextView.textChangeEvents(searchEditText).subscribe(searchObservable -> {
            if (searchObservable.text().toString().length() > 0) {
                mClearButton.setVisibility(View.VISIBLE);
            } else {
                mClearButton.setVisibility(View.GONE);
            }
        });

    }

    public void listenerToHandleClickOnChild() {

        categoriesExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Only childPosition is used and groupPosition is ignored, so child index n always
                // maps to categories.get(n).
                Category category = categories.get(childPosition);

                Bundle bundle = new Bundle();
                bundle.putString("item_category", category.getTitle());
                // Logs the category title as a view_item_list analytics event before navigating.
                ApplicationAnalytics.mFirebaseAnalytics.logEvent("view_item_list", bundle);

                Log.d("SEARCHVIEW", "onChildClick: " + category.getIdentifier());

                launchResultActivity(category.getIdentifier(), SearchManager.SearchType.CATEGORY, category.getTitle());

                // Returning false reports the click as not consumed.
                return false;
            }
        });

        productsExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                Product product = products.get(childPosition);
                launchResultActivity(product.getIdentifier(), SearchManager.SearchType.PRODUCT, product.getName());

                return false;
            }
        });

        editorsExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                Editor editor = editors.get(childPosition);
                launchResultActivity(editor.getIdentifier(), SearchManager.SearchType.EDITOR, editor.getName());

                return false;
            }
        });

    }

    /**
     * Builds the results Intent; identifier is an id for CATEGORY, PRODUCT and EDITOR, or the raw
     * text for TEXT searches.
     */
    private void launchResultActivity(String identifier, SearchManager.SearchType type, String title) {


        // Only free-text searches are logged as analytics "search" events; list taps go straight
        // to the Intent.
        if (type == SearchManager.SearchType.TEXT) {

            Bundle bundle = new Bundle();
            bundle.putString("search_term", title);
            ApplicationAnalytics.mFirebaseAnalytics.logEvent("search", bundle);

        }
        Intent intent = new Intent(mContext, ResultsActivity.class);
        intent.putExtra("idType", identifier);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        mContext.startActivity(intent);
    }


    // Hides the other lists and shrinks the separator while a group is expanded, restores them on collapse
    public void listenerToHandleVisisiblity() {

        this.categoriesExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Each expand handler hides the two other lists and See all and shrinks the
                // separator; the matching collapse handler reverses exactly those changes.
                isExpanded = true;
                productsExpandableList.setVisibility(View.GONE);
                editorsExpandableList.setVisibility(View.GONE);
                seeAll.setVisibility(View.GONE);
                removeAnimation();
            }
        });

        this.categoriesExpandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                isExpanded = false;
                productsExpandableList.setVisibility(View.VISIBLE);
                editorsExpandableList.setVisibility(View.VISIBLE);
                seeAll.setVisibility(View.VISIBLE);
                displayAnimation();

            }
        });


        this.productsExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                isExpanded = true;
                categoriesExpandableList.setVisibility(View.GONE);
                editorsExpandableList.setVisibility(View.GONE);
                seeAll.setVisibility(View.GONE);
                removeAnimation();
            }
        });

        this.productsExpandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                isExpanded = false;
                categoriesExpandableList.setVisibility(View.VISIBLE);
                editorsExpandableList.setVisibility(View.VISIBLE);
                seeAll.setVisibility(View.VISIBLE);
                displayAnimation();
            }
        });

        this.editorsExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                isExpanded = true;
                categoriesExpandableList.setVisibility(View.GONE);
                productsExpandableList.setVisibility(View.GONE);
                seeAll.setVisibility(View.GONE);
                removeAnimation();
            }
        });

        this.editorsExpandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                isExpanded = false;
                categoriesExpandableList.setVisibility(View.VISIBLE);
                productsExpandableList.setVisibility(View.VISIBLE);
                seeAll.setVisibility(View.VISIBLE);
                displayAnimation();
            }
        });

    }

    /**
     * Chains fetch, JSON parsing and configuration parsing, delivering on the main thread; onNext
     * ignores the parsed value, so this view keeps the lists it read in initLists.
     */
    public void loadSearch() {
        ConfigurationManager.fetchConfiguration().flatMap(JSONParser::create).flatMap(ConfigurationManager::parseJSON)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Configuration>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Any failure anywhere in the chain ends here and is shown as a short message
                // through DialogUtils.
                DialogUtils.displayErrorIfNeeded(mContext, e.getMessage(), Toast.LENGTH_SHORT);
            }

            @Override
            public void onNext(Configuration home) {
            }
        });
    }

    @Override
    public void bottomBarWillDisplayView() {
        loadSearch();
    }

    @Override
    public void bottomBarWillHideView() {

    }

    /**
     * Checks in priority order: an expanded list is collapsed first, then a focused search box
     * loses focus, then a visible history panel closes; only when none apply does it return true.
     */
    @Override
    public boolean onBackPressed() {

        boolean backWillQuit = true;

        if (isExpanded) {
            isExpanded = false;
            backWillQuit = false;

            // Group 0 is collapsed on all three lists, which fires their collapse listeners and
            // restores the other lists' visibility.
            this.categoriesExpandableList.collapseGroup(0);
            this.productsExpandableList.collapseGroup(0);
            this.editorsExpandableList.collapseGroup(0);
        } else if (searchEditText.isFocused()) {
            backWillQuit = false;
            resignSearchFocus();
        } else if(layoutHistory.getVisibility() == VISIBLE){
            backWillQuit = false;
            closeHistory();
        }

        return backWillQuit;
    }


    public void displayAnimation() {
        // Resizes the separator toward 65dp converted to pixels, starting from its current height,
        // over 200 ms; called on collapse.
        ResizeAnimation resizeAnimation = new ResizeAnimation(sep, ScreenUtils.dpToPx(65), sep.getHeight());
        resizeAnimation.setDuration(200);
        sep.startAnimation(resizeAnimation);
    }

    private void removeAnimation() {
        // Same as displayAnimation but with 0 as the target, used when a group expands.
        ResizeAnimation resizeAnimation = new ResizeAnimation(sep, 0, sep.getHeight());
        resizeAnimation.setDuration(200);
        sep.startAnimation(resizeAnimation);
    }

    @OnClick({R.id.search_cancel, R.id.search_clear_btn, R.id.seeAll})
    public void onClick(View view) {
        // Cancel closes history and drops focus; clear only empties the text; See all opens
        // results directly without logging a search event.
        switch (view.getId()) {
            case R.id.search_cancel:
                closeHistory();
                resignSearchFocus();
                searchCancel.setVisibility(GONE);

                break;
            case R.id.search_clear_btn:
                searchEditText.setText("");
                mClearButton.setVisibility(GONE);
                break;
            case R.id.seeAll:

                // Opens results as a TEXT search with an empty identifier and the all-catalog
                // title.
                Intent intent = new Intent(mContext, ResultsActivity.class);
                intent.putExtra("idType", "");
                intent.putExtra("type", SearchManager.SearchType.TEXT);
                intent.putExtra("title", allCatalogTitle);
                mContext.startActivity(intent);
                break;
        }
    }


    private void openHistory(){

        layoutCatalog.setVisibility(GONE);
        layoutHistory.setVisibility(VISIBLE);
    }

    private void closeHistory() {

        layoutCatalog.setVisibility(VISIBLE);
        layoutHistory.setVisibility(GONE);
    }

    /**
     * Clears the text, drops focus and hides the keyboard.
     */
    private void resignSearchFocus(){

        searchEditText.setText("");
        // Turning focusability off makes the edit text lose focus, which fires the focus listener
        // (hiding Cancel, closing history); turning it back on lets the user tap the box again.
        searchEditText.setFocusableInTouchMode(false);
        searchEditText.setFocusable(false);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.setFocusable(true);
        KeyboardUtils.hideSoftKeyboard(mContext, searchEditText);
    }


    private void initEditText() {

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles Enter only on ACTION_DOWN so a key press submits once and not again on
                // key up; returning true consumes it.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {

                    String search = searchEditText.getText().toString();

                    // Clearing focus triggers the focus listener, which closes history as well;
                    // the explicit closeHistory covers the case where the box had no focus.
                    searchEditText.clearFocus();
                    closeHistory();
                    KeyboardUtils.hideSoftKeyboard(mContext, searchEditText);

                    // Only space characters are stripped, e.g. "   " becomes "" and is rejected,
                    // while "a b" becomes "ab" and is searched with the original "a b".
                    String removedSpaces = search.replace(" ", "");

                    if (search.length() > 0 && !search.isEmpty() && !removedSpaces.isEmpty()) {
                        // A default Realm instance is opened just for the history write and closed
                        // right after; the search is then launched with the untrimmed text.
                        Realm realm = Realm.getDefaultInstance();
                        HistoryManager.addHistory(searchEditText.getText().toString(), realm);
                        realm.close();

                        launchResultActivity(search, SearchManager.SearchType.TEXT, search);

                    } else {
                        // Rejected input is wiped so the box does not keep the blank text.
                        searchEditText.setText("");
                    }

                    return true;
                }
                return false;
            }
        });

        // Focus shows the Cancel button and swaps the catalog for history; losing focus reverses
        // both.
        searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {

                if (isFocus) {

                    searchCancel.setVisibility(View.VISIBLE);
                    openHistory();

                } else {

                    searchCancel.setVisibility(View.GONE);
                    closeHistory();
                }
            }
        });
    }

}
