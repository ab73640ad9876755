/*
 * Connects a ResultsView to the five child views it uses, looking each one up by resource id, and
 * clears those links when unbound.
 */
package com.elvavia.android2.UI.Views.Search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

public class ResultsView_ViewBinding implements Unbinder {
  private ResultsView target;

  @UiThread
  public ResultsView_ViewBinding(ResultsView target) {
    // The view is its own source, so its children are searched directly.
    this(target, target);
  }

  @UiThread
  public ResultsView_ViewBinding(ResultsView target, View source) {
    this.target = target;

    // Each lookup throws if the source lacks the id or the view has a different type, so the
    // inflated layout must contain all five views.
    target.countResults = Utils.findRequiredViewAsType(source, R.id.countResults, "field 'countResults'", TextView.class);
    target.buttonSort = Utils.findRequiredViewAsType(source, R.id.buttonSort, "field 'buttonSort'", AppCompatSpinner.class);
    target.rlSort = Utils.findRequiredViewAsType(source, R.id.rlSort, "field 'rlSort'", RelativeLayout.class);
    target.resultsRecyclerView = Utils.findRequiredViewAsType(source, R.id.resultsRecyclerView, "field 'resultsRecyclerView'", RecyclerView.class);
    target.progressBottom = Utils.findRequiredViewAsType(source, R.id.progressBottom, "field 'progressBottom'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResultsView target = this.target;
    // Unbinding twice throws, because the target reference is already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields drops the view's references to its children, and the target is already
    // detached from this binder.
    target.countResults = null;
    target.buttonSort = null;
    target.rlSort = null;
    target.resultsRecyclerView = null;
    target.progressBottom = null;
  }
}
