/*
 * Binds a ChaptersView's child views to its fields through ButterKnife and clears them again on
 * unbind. The constructor looks up the duration text, the chapters layout and the progress bar in
 * the source view. unbind nulls the same fields and may run only once per binding.
 */
package com.elvavia.android2.UI.Views.Details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

public class ChaptersView_ViewBinding implements Unbinder {
  private ChaptersView target;

  @UiThread
  public ChaptersView_ViewBinding(ChaptersView target) {
    // Uses the view itself as the root that the ids are searched from.
    this(target, target);
  }

  @UiThread
  public ChaptersView_ViewBinding(ChaptersView target, View source) {
    this.target = target;

    target.mTextViewDuration = Utils.findRequiredViewAsType(source, R.id.chapters_textview_duration, "field 'mTextViewDuration'", TextView.class);
    // chaptersLayout is looked up as optional, so a layout without that id leaves the field null
    // instead of throwing. The other two lookups are required and make binding fail when the id is
    // absent.
    target.chaptersLayout = Utils.findOptionalViewAsType(source, R.id.chapters_layout, "field 'chaptersLayout'", LinearLayout.class);
    target.progressBarChapter = Utils.findRequiredViewAsType(source, R.id.progressBarChapter, "field 'progressBarChapter'", ProgressBar.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ChaptersView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextViewDuration = null;
    target.chaptersLayout = null;
    target.progressBarChapter = null;
  }
}
