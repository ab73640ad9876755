/*
 * Links ResultsActivity's view fields to the views of its layout, and clears them again. The
 * one-argument constructor searches the activity window's decor view. The two-argument constructor
 * fills each field from the given source view, and each required lookup fails if the id is missing
 * or the view has another type. unbind sets the fields and the stored target to null, so a second
 * call throws IllegalStateException.
 */
package com.elvavia.android2.UI.Activities.Search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;
import com.elvavia.android2.UI.Views.Search.ResultsView;

public class ResultsActivity_ViewBinding implements Unbinder {
  private ResultsActivity target;

  @UiThread
  public ResultsActivity_ViewBinding(ResultsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResultsActivity_ViewBinding(ResultsActivity target, View source) {
    this.target = target;

    target.toolbarResultsTitle = Utils.findRequiredViewAsType(source, R.id.toolbarResultsTitle, "field 'toolbarResultsTitle'", TextView.class);
    target.resultsView = Utils.findRequiredViewAsType(source, R.id.resultsView, "field 'resultsView'", ResultsView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // blankScreen is declared as a plain View, so it is looked up without a type check.
    target.blankScreen = Utils.findRequiredView(source, R.id.blankScreen, "field 'blankScreen'");
    target.blankTitle = Utils.findRequiredViewAsType(source, R.id.blankTitle, "field 'blankTitle'", TextView.class);
    target.blankMessage = Utils.findRequiredViewAsType(source, R.id.blankMessage, "field 'blankMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResultsActivity target = this.target;
    // Checked first, so the fields are cleared only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarResultsTitle = null;
    target.resultsView = null;
    target.toolbar = null;
    target.blankScreen = null;
    target.blankTitle = null;
    target.blankMessage = null;
  }
}
