/*
 * Binds a CategoriesActivity to its layout. The grid, the toolbar and the toolbar title are looked
 * up by id into the activity's fields, and the screen title is read from resources. unbind() nulls
 * the three view fields and may run only once; activityTitle stays set.
 */
package com.elvavia.android2.UI.Activities.Categories;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

/**
 * Written by hand in the form ButterKnife generates: binds the grid, the toolbar, its title and the
 * screen title.
 */
public class CategoriesActivity_ViewBinding implements Unbinder {
  private CategoriesActivity target;

  @UiThread
  public CategoriesActivity_ViewBinding(CategoriesActivity target) {
    // Lookups start at the window's decor view, so the activity's content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CategoriesActivity_ViewBinding(CategoriesActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException, naming the field, when the id is absent or its
    // view is of another class.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.categories_recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    // The title string comes from the source view's context, so it follows that context's locale
    // and configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.activityTitle = res.getString(R.string.categories);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoriesActivity target = this.target;
    // Calling unbind() a second time throws, since target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mToolbar = null;
    target.toolbarTitle = null;
  }
}
