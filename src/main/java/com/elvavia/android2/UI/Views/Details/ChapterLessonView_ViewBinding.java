/*
 * Fills the five bound fields of a ChapterLessonView with the views of matching id found in
 * source, and unbind sets them back to null. No click listeners are wired here, and calling unbind
 * a second time throws.
 */
package com.elvavia.android2.UI.Views.Details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

public class ChapterLessonView_ViewBinding implements Unbinder {
  private ChapterLessonView target;

  /**
   * Uses the target itself as the search root, which is where init inflated the row.
   */
  @UiThread
  public ChapterLessonView_ViewBinding(ChapterLessonView target) {
    this(target, target);
  }

  @UiThread
  public ChapterLessonView_ViewBinding(ChapterLessonView target, View source) {
    this.target = target;

    // Throws if a view is missing or has another class, and names the field in the message.
    target.imageViewEye = Utils.findRequiredViewAsType(source, R.id.lesson_eye_imageview, "field 'imageViewEye'", ImageView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.lesson_title_textview, "field 'textViewTitle'", TextView.class);
    target.textViewDuration = Utils.findRequiredViewAsType(source, R.id.lesson_duration_textview, "field 'textViewDuration'", TextView.class);
    target.dowloadButton = Utils.findRequiredViewAsType(source, R.id.lesson_download_btn, "field 'dowloadButton'", RelativeLayout.class);
    target.downloadButtonView = Utils.findRequiredViewAsType(source, R.id.download_button_view, "field 'downloadButtonView'", DownloadButtonView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChapterLessonView target = this.target;
    // target is cleared before the fields, so any later call to unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewEye = null;
    target.textViewTitle = null;
    target.textViewDuration = null;
    target.dowloadButton = null;
    target.downloadButtonView = null;
  }
}
