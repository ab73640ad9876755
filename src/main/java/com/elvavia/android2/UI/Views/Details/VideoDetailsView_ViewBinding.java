/*
 * Connects the views of a VideoDetailsView layout to the target's fields and wires their clicks,
 * then undoes that work on unbind. The constructor looks up each required view by id under the
 * source view, casts it to the field's type and assigns it to the target. Seven clickable views
 * are also kept in this object's own fields, so that unbind can later detach their listeners.
 * Every click goes to the single target.onClick method. unbind may run only once after
 * construction; a second call throws.
 */
package com.elvavia.android2.UI.Views.Details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvavia.android2.R;
import com.elvavia.android2.UI.Utils.ListenableSpinner;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

public class VideoDetailsView_ViewBinding implements Unbinder {
  /**
   * Holds the target between construction and unbind; unbind sets it to null, and that null is how
   * a repeated unbind is detected.
   */
  private VideoDetailsView target;

  /**
   * These view references exist only so unbind can remove the click listeners; the matching target
   * fields are cleared separately.
   */
  private View playButtonView;
  private View fullscreenButtonView;
  private View buttonBackwardView;
  private View buttonPreviousView;
  private View buttonForwardView;
  private View buttonNextView;
  private View videoTouchView;

  @UiThread
  public VideoDetailsView_ViewBinding(VideoDetailsView target) {
    // Uses the target itself as the root for the id lookups, so the target must already contain
    // the inflated layout when this runs.
    this(target, target);
  }

  @UiThread
  public VideoDetailsView_ViewBinding(final VideoDetailsView target, View source) {
    this.target = target;

    // A scratch variable reused for each view that needs both a field assignment and a click
    // listener.
    View view;
    target.videoSpinnerSpeed = Utils.findRequiredViewAsType(source, R.id.video_spinner_speed, "field 'videoSpinnerSpeed'", ListenableSpinner.class);
    target.videoSpinnerQuality = Utils.findRequiredViewAsType(source, R.id.video_spinner_quality, "field 'videoSpinnerQuality'", ListenableSpinner.class);
    target.videoTextviewTitle = Utils.findRequiredViewAsType(source, R.id.video_textview_title, "field 'videoTextviewTitle'", TextView.class);
    target.headerVideoLayout = Utils.findRequiredViewAsType(source, R.id.header_video_layout, "field 'headerVideoLayout'", RelativeLayout.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.videoMediaPlayer, "field 'mVideoView'", SimpleExoPlayerView.class);
    target.mTextViewCurrentTime = Utils.findRequiredViewAsType(source, R.id.video_text_view_current_time, "field 'mTextViewCurrentTime'", TextView.class);
    target.mTextViewTotalTime = Utils.findRequiredViewAsType(source, R.id.video_text_view_total_time, "field 'mTextViewTotalTime'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    // The description string names both the field and the method, so a missing id produces an
    // error that shows which binding failed.
    view = Utils.findRequiredView(source, R.id.play_button, "field 'mPlayButton' and method 'onClick'");
    target.mPlayButton = Utils.castView(view, R.id.play_button, "field 'mPlayButton'", ImageView.class);
    playButtonView = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap does not call the
    // handler twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All seven clickable views share this one handler, and the clicked view is passed along
        // so the target can tell the controls apart.
        target.onClick(p0);
      }
    });
    target.mVideoControls = Utils.findRequiredViewAsType(source, R.id.video_controls, "field 'mVideoControls'", RelativeLayout.class);
    target.mVideoSeekbar = Utils.findRequiredViewAsType(source, R.id.video_seekbar, "field 'mVideoSeekbar'", SeekBar.class);
    target.mImageFullscreen = Utils.findRequiredViewAsType(source, R.id.image_fullscreen, "field 'mImageFullscreen'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.video_fullscreen_btn, "field 'videoFullscreenButton' and method 'onClick'");
    target.videoFullscreenButton = Utils.castView(view, R.id.video_fullscreen_btn, "field 'videoFullscreenButton'", RelativeLayout.class);
    fullscreenButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_backward, "field 'mButtonBackward' and method 'onClick'");
    target.mButtonBackward = Utils.castView(view, R.id.button_backward, "field 'mButtonBackward'", ImageView.class);
    buttonBackwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_previous, "field 'mButtonPrevious' and method 'onClick'");
    target.mButtonPrevious = Utils.castView(view, R.id.button_previous, "field 'mButtonPrevious'", ImageView.class);
    buttonPreviousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_forward, "field 'mButtonForward' and method 'onClick'");
    target.mButtonForward = Utils.castView(view, R.id.button_forward, "field 'mButtonForward'", ImageView.class);
    buttonForwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_next, "field 'mButtonNext' and method 'onClick'");
    target.mButtonNext = Utils.castView(view, R.id.button_next, "field 'mButtonNext'", ImageView.class);
    buttonNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mImageViewCoursePreview = Utils.findRequiredViewAsType(source, R.id.imageView_course_preview, "field 'mImageViewCoursePreview'", ImageView.class);
    // videoTouch is stored as a plain View, with no cast to a more specific type.
    view = Utils.findRequiredView(source, R.id.video_touch, "field 'videoTouch' and method 'onClick'");
    target.videoTouch = view;
    videoTouchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target to a local before clearing the field, so the fields below can still be
    // nulled after this object has released it.
    VideoDetailsView target = this.target;
    // A second unbind finds target already null and throws IllegalStateException instead of
    // clearing views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoSpinnerSpeed = null;
    target.videoSpinnerQuality = null;
    target.videoTextviewTitle = null;
    target.headerVideoLayout = null;
    target.mVideoView = null;
    target.mTextViewCurrentTime = null;
    target.mTextViewTotalTime = null;
    target.mProgressBar = null;
    target.mPlayButton = null;
    target.mVideoControls = null;
    target.mVideoSeekbar = null;
    target.mImageFullscreen = null;
    target.videoFullscreenButton = null;
    target.mButtonBackward = null;
    target.mButtonPrevious = null;
    target.mButtonForward = null;
    target.mButtonNext = null;
    target.mImageViewCoursePreview = null;
    target.videoTouch = null;

    // Removing each listener drops the views' references to the anonymous listeners, which capture
    // the target.
    playButtonView.setOnClickListener(null);
    playButtonView = null;
    fullscreenButtonView.setOnClickListener(null);
    fullscreenButtonView = null;
    buttonBackwardView.setOnClickListener(null);
    buttonBackwardView = null;
    buttonPreviousView.setOnClickListener(null);
    buttonPreviousView = null;
    buttonForwardView.setOnClickListener(null);
    buttonForwardView = null;
    buttonNextView.setOnClickListener(null);
    buttonNextView = null;
    videoTouchView.setOnClickListener(null);
    videoTouchView = null;
  }
}
