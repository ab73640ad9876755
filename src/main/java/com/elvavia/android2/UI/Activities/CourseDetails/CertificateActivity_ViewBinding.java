/*
 * Binds a CertificateActivity's PDF viewer and toolbar to its fields by id; unbind() clears both
 * and may run only once.
 */
package com.elvavia.android2.UI.Activities.CourseDetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;
import com.github.barteksc.pdfviewer.PDFView;

/**
 * Written by hand in the form ButterKnife generates: binds the PDF view and the toolbar.
 */
public class CertificateActivity_ViewBinding implements Unbinder {
  private CertificateActivity target;

  @UiThread
  public CertificateActivity_ViewBinding(CertificateActivity target) {
    // Searches from the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CertificateActivity_ViewBinding(CertificateActivity target, View source) {
    this.target = target;

    // Throws IllegalStateException if the id is missing or its view is not a PDFView.
    target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'pdfView'", PDFView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CertificateActivity target = this.target;
    // Nulling target first makes any later unbind() throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pdfView = null;
    target.toolbar = null;
  }
}
