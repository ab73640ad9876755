/*
 * Connects a HistoryView to its RecyclerView by resource id and clears that link when unbound.
 */
package com.elvavia.android2.UI.Views.Search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

public class HistoryView_ViewBinding implements Unbinder {
  private HistoryView target;

  @UiThread
  public HistoryView_ViewBinding(HistoryView target) {
    // Uses the view itself as the source in which the child is searched.
    this(target, target);
  }

  @UiThread
  public HistoryView_ViewBinding(HistoryView target, View source) {
    this.target = target;

    // Throws if the source has no view with this id, or if that view is not a RecyclerView.
    target.recyclerHystory = Utils.findRequiredViewAsType(source, R.id.recyclerHystory, "field 'recyclerHystory'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryView target = this.target;
    // A second unbind is rejected with an exception rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerHystory = null;
  }
}
