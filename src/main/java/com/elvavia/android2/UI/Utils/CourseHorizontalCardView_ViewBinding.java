/*
 * Binds CourseHorizontalCardView's contentView field from the view tree for ButterKnife and clears
 * it again on unbind. The one-argument constructor uses the target itself as the view to search.
 */
package com.elvavia.android2.UI.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

public class CourseHorizontalCardView_ViewBinding implements Unbinder {
  private CourseHorizontalCardView target;

  @UiThread
  public CourseHorizontalCardView_ViewBinding(CourseHorizontalCardView target) {
    this(target, target);
  }

  @UiThread
  public CourseHorizontalCardView_ViewBinding(CourseHorizontalCardView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not a LinearLayout.
    target.contentView = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'contentView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseHorizontalCardView target = this.target;
    // Unbinding works once; a second call throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentView = null;
  }
}
