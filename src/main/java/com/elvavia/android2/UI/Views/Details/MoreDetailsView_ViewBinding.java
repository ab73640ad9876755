/*
 * ButterKnife Unbinder for MoreDetailsView. The constructor looks up twelve TextViews, a title and
 * a content view for each course section, in the source view and writes them into the target's
 * fields; unbind nulls the same fields. All twelve lookups are required, so a layout lacking any
 * id, or holding a non-TextView under one, makes binding throw and leaves the remaining fields
 * unset.
 */
package com.elvavia.android2.UI.Views.Details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

public class MoreDetailsView_ViewBinding implements Unbinder {
  private MoreDetailsView target;

  /**
   * The single-argument form uses the view itself as the source, so the ids are searched within
   * its own hierarchy.
   */
  @UiThread
  public MoreDetailsView_ViewBinding(MoreDetailsView target) {
    this(target, target);
  }

  @UiThread
  public MoreDetailsView_ViewBinding(MoreDetailsView target, View source) {
    this.target = target;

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

  @CallSuper
  @Override
  public void unbind() {
    MoreDetailsView target = this.target;
    // Guards against a second unbind: target is nulled right after this check, so only the first
    // call reaches the field clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing drops the target's references to its child views, so after unbind it no longer
    // holds any of the twelve.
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
