/*
 * ButterKnife Unbinder that fills a DownloadButtonView's arrow-animation and loader fields from
 * the source view and nulls them on unbind. Both ids are required, so binding throws when either
 * is absent or holds another view type.
 */
package com.elvavia.android2.UI.Views.Details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

public class DownloadButtonView_ViewBinding implements Unbinder {
  private DownloadButtonView target;

  @UiThread
  public DownloadButtonView_ViewBinding(DownloadButtonView target) {
    this(target, target);
  }

  @UiThread
  public DownloadButtonView_ViewBinding(DownloadButtonView target, View source) {
    this.target = target;

    target.downloadArrowAnimationView = Utils.findRequiredViewAsType(source, R.id.download_arrow_animation_view, "field 'downloadArrowAnimationView'", ArrowAnimationView.class);
    target.downloadLoaderView = Utils.findRequiredViewAsType(source, R.id.download_loader_view, "field 'downloadLoaderView'", LoaderView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    DownloadButtonView target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.downloadArrowAnimationView = null;
    target.downloadLoaderView = null;
  }
}
