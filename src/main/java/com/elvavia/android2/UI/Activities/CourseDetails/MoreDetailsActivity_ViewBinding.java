/*
 * Connects MoreDetailsActivity's view fields to the views of its layout and later clears them. The
 * constructor looks up each id under a root view and assigns the typed result to the matching
 * field of the target. unbind nulls the same fields and drops the target reference, so a binding
 * can be released only once.
 */
package com.elvavia.android2.UI.Activities.CourseDetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

public class MoreDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets it to null, which is how a second unbind is
   * detected.
   */
  private MoreDetailsActivity target;

  @UiThread
  public MoreDetailsActivity_ViewBinding(MoreDetailsActivity target) {
    // Uses the window's decor view as the search root, so any id in the activity's content view
    // can be found. The layout must already be inflated, which is why the activity binds after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoreDetailsActivity_ViewBinding(MoreDetailsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the requested
    // class, naming the field in the message. A layout change that drops or retypes one of these
    // views therefore fails at bind time rather than later with a null or a cast error.
    target.toolbarMoreDetails = Utils.findRequiredViewAsType(source, R.id.toolbarMoreDetails, "field 'toolbarMoreDetails'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.descriptionTitle = Utils.findRequiredViewAsType(source, R.id.descriptionTitle, "field 'descriptionTitle'", TextView.class);
    target.descriptionContent = Utils.findRequiredViewAsType(source, R.id.descriptionContent, "field 'descriptionContent'", TextView.class);
    target.objectifsTitle = Utils.findRequiredViewAsType(source, R.id.objectifsTitle, "field 'objectifsTitle'", TextView.class);
    target.objectifsContent = Utils.findRequiredViewAsType(source, R.id.objectifsContent, "field 'objectifsContent'", TextView.class);
    target.prerquisTitle = Utils.findRequiredViewAsType(source, R.id.prerquisTitle, "field 'prerquisTitle'", TextView.class);
    target.prerquisContent = Utils.findRequiredViewAsType(source, R.id.prerquisContent, "field 'prerquisContent'", TextView.class);
    target.publicConcerneTitle = Utils.findRequiredViewAsType(source, R.id.publicConcerneTitle, "field 'publicConcerneTitle'", TextView.class);
    target.publicConcerneContent = Utils.findRequiredViewAsType(source, R.id.publicConcerneContent, "field 'publicConcerneContent'", TextView.class);
    target.authorTitle = Utils.findRequiredViewAsType(source, R.id.authorTitle, "field 'authorTitle'", TextView.class);
    target.authorContent = Utils.findRequiredViewAsType(source, R.id.authorContent, "field 'authorContent'", TextView.class);
    target.dateTitle = Utils.findRequiredViewAsType(source, R.id.dateTitle, "field 'dateTitle'", TextView.class);
    target.dateContent = Utils.findRequiredViewAsType(source, R.id.dateContent, "field 'dateContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is cleared so the nulling below still has
    // an object to work on. A second call finds null and throws IllegalStateException.
    MoreDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field assigned in the constructor, in the same order, so the activity keeps no
    // view references after unbinding.
    target.toolbarMoreDetails = null;
    target.toolbar = null;
    target.descriptionTitle = null;
    target.descriptionContent = null;
    target.objectifsTitle = null;
    target.objectifsContent = null;
    target.prerquisTitle = null;
    target.prerquisContent = null;
    target.publicConcerneTitle = null;
    target.publicConcerneContent = null;
    target.authorTitle = null;
    target.authorContent = null;
    target.dateTitle = null;
    target.dateContent = null;
  }
}
