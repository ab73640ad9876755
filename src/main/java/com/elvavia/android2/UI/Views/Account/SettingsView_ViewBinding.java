/*
 * Assigns SettingsView's switches, spinners and download layout by id, and gives the three
 * switches debouncing click listeners that all call the view's onClick. The switch views are also
 * kept in private fields so unbind can detach their listeners after clearing the target's fields;
 * unbind is allowed once.
 */
package com.elvavia.android2.UI.Views.Account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

public class SettingsView_ViewBinding implements Unbinder {
  private SettingsView target;

  /**
   * Holds the notification switch for listener removal in unbind; the next two fields do the same
   * for the download and streaming switches.
   */
  private View view2131755734;

  private View view2131755739;

  private View view2131755743;

  @UiThread
  public SettingsView_ViewBinding(SettingsView target) {
    // Searches the target's own subtree, since the target inflates its layout into itself.
    this(target, target);
  }

  @UiThread
  public SettingsView_ViewBinding(final SettingsView target, View source) {
    this.target = target;

    View view;
    // Found untyped first because the same view is needed for both the cast field and the
    // listener.
    view = Utils.findRequiredView(source, R.id.switchNotification, "field 'switchNotification' and method 'onClick'");
    target.switchNotification = Utils.castView(view, R.id.switchNotification, "field 'switchNotification'", SwitchCompat.class);
    view2131755734 = view;
    // The anonymous listener captures target; on a SwitchCompat the toggle happens before click
    // listeners run, so onClick sees the changed checked state.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.switchDownloadOnlyWifi, "field 'switchDownloadOnlyWifi' and method 'onClick'");
    target.switchDownloadOnlyWifi = Utils.castView(view, R.id.switchDownloadOnlyWifi, "field 'switchDownloadOnlyWifi'", SwitchCompat.class);
    view2131755739 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.switchStreamOnlyWifi, "field 'switchStreamOnlyWifi' and method 'onClick'");
    target.switchStreamOnlyWifi = Utils.castView(view, R.id.switchStreamOnlyWifi, "field 'switchStreamOnlyWifi'", SwitchCompat.class);
    view2131755743 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The spinners and layout take no clicks here; SettingsView sets the spinners' selection
    // listeners itself.
    target.spinnerQualityWifi = Utils.findRequiredViewAsType(source, R.id.spinnerQualityWifi, "field 'spinnerQualityWifi'", AppCompatSpinner.class);
    target.spinnerQualityStreaming = Utils.findRequiredViewAsType(source, R.id.spinnerQualityStreaming, "field 'spinnerQualityStreaming'", AppCompatSpinner.class);
    target.downloadLayout = Utils.findRequiredViewAsType(source, R.id.download_layout, "field 'downloadLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsView target = this.target;
    // A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switchNotification = null;
    target.switchDownloadOnlyWifi = null;
    target.switchStreamOnlyWifi = null;
    target.spinnerQualityWifi = null;
    target.spinnerQualityStreaming = null;
    target.downloadLayout = null;

    // Detaching the listeners drops the views' references to the SettingsView held by the
    // anonymous listeners.
    view2131755734.setOnClickListener(null);
    view2131755734 = null;
    view2131755739.setOnClickListener(null);
    view2131755739 = null;
    view2131755743.setOnClickListener(null);
    view2131755743 = null;
  }
}
