/*
 * Sets the chapterTitleTextView field of ChapterTitleView to the TextView with id
 * chapter_title_textview, found in source, or in the target itself when the one-argument
 * constructor is used. unbind clears that field, and a second unbind throws IllegalStateException.
 */
package com.elvavia.android2.UI.Views.Details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

public class ChapterTitleView_ViewBinding implements Unbinder {
  private ChapterTitleView target;

  @UiThread
  public ChapterTitleView_ViewBinding(ChapterTitleView target) {
    this(target, target);
  }

  @UiThread
  public ChapterTitleView_ViewBinding(ChapterTitleView target, View source) {
    this.target = target;

    target.chapterTitleTextView = Utils.findRequiredViewAsType(source, R.id.chapter_title_textview, "field 'chapterTitleTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChapterTitleView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chapterTitleTextView = null;
  }
}
