/*
 * Binds the three catalog lists, a separator, the search field, the cancel, see-all and clear
 * controls, and the history and catalog containers onto the target, and reads one string resource
 * into it. Cancel, see-all and clear go to the same onClick(View) through debounced listeners. The
 * binding keeps those three views so unbind can detach them after clearing the target's fields.
 */
package com.elvavia.android2.UI.Views.Search;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

/**
 * Written by hand in the form ButterKnife generates: binds the catalog lists, the search bar and
 * the history; cancel, clear and see-all click into onClick(View).
 */
public class SearchView_ViewBinding implements Unbinder {
  private SearchView target;

  private View searchCancelView;
  private View seeAllView;
  private View mClearButtonView;

  @UiThread
  public SearchView_ViewBinding(SearchView target) {
    this(target, target);
  }

  @UiThread
  public SearchView_ViewBinding(final SearchView target, View source) {
    this.target = target;

    View view;
    // Each ExpandableListView lookup throws if the id is missing or the view has another class.
    target.categoriesExpandableList = Utils.findRequiredViewAsType(source, R.id.categoriesExpandableList, "field 'categoriesExpandableList'", ExpandableListView.class);
    target.productsExpandableList = Utils.findRequiredViewAsType(source, R.id.productsExpandableList, "field 'productsExpandableList'", ExpandableListView.class);
    target.editorsExpandableList = Utils.findRequiredViewAsType(source, R.id.editorsExpandableList, "field 'editorsExpandableList'", ExpandableListView.class);
    // sep and layoutCatalog are plain Views, so only their presence is checked.
    target.sep = Utils.findRequiredView(source, R.id.sep, "field 'sep'");
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_edit_text, "field 'searchEditText'", EditText.class);
    // The view is found once, then castView checks that it is a TextView before it becomes the
    // field and gets the listener.
    view = Utils.findRequiredView(source, R.id.search_cancel, "field 'searchCancel' and method 'onClick'");
    target.searchCancel = Utils.castView(view, R.id.search_cancel, "field 'searchCancel'", TextView.class);
    searchCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.seeAll, "field 'seeAll' and method 'onClick'");
    target.seeAll = Utils.castView(view, R.id.seeAll, "field 'seeAll'", TextView.class);
    seeAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_clear_btn, "field 'mClearButton' and method 'onClick'");
    target.mClearButton = Utils.castView(view, R.id.search_clear_btn, "field 'mClearButton'", ImageView.class);
    mClearButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // HistoryView is a custom class in this package, and the layout must use it at layoutHistory.
    target.layoutHistory = Utils.findRequiredViewAsType(source, R.id.layoutHistory, "field 'layoutHistory'", HistoryView.class);
    target.layoutCatalog = Utils.findRequiredView(source, R.id.layoutCatalog, "field 'layoutCatalog'");
    // The string comes from the source view's context, so it follows that context's configuration,
    // such as its locale.
    Context context = source.getContext();
    Resources res = context.getResources();
    // This is read once at bind time; unbind does not clear it, since it is a String and not a
    // view.
    target.allCatalogTitle = res.getString(R.string.search_all_catalog);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A second unbind fails at the check above, because target is already null here.
    this.target = null;

    target.categoriesExpandableList = null;
    target.productsExpandableList = null;
    target.editorsExpandableList = null;
    target.sep = null;
    target.searchEditText = null;
    target.searchCancel = null;
    target.seeAll = null;
    target.mClearButton = null;
    target.layoutHistory = null;
    target.layoutCatalog = null;

    // Listeners are detached last, using the binding's own references, since the target's fields
    // were just nulled.
    searchCancelView.setOnClickListener(null);
    searchCancelView = null;
    seeAllView.setOnClickListener(null);
    seeAllView = null;
    mClearButtonView.setOnClickListener(null);
    mClearButtonView = null;
  }
}
