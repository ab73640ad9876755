/*
 * Settings panel that inflates its layout, binds switches and quality spinners, and loads their
 * states from UserDefaults. Switch clicks write back to UserDefaults and act at once:
 * notifications are toggled through FirebaseNotificationHelper, and the Wi-Fi download switch
 * suspends or resumes the shared download queue. Spinner selections store a quality index,
 * setupQuality restores the saved indices, and regaining window focus re-reads the notification
 * setting.
 */
package com.elvavia.android2.UI.Views.Account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvavia.android2.Business.Helpers.Firebase.FirebaseNotificationHelper;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.R;
import com.elvavia.android2.Utils.DownloadUtils;
import com.elvavia.android2.Utils.NetworkReceiver;
import com.elvavia.android2.Utils.UserDefaults;
import com.elvavia.android2.Utils.Video.VideoDownloadQueue;

public class SettingsView extends RelativeLayout {
  private Context mContext;
  private LayoutInflater mInflater;

  @BindView(R.id.switchNotification) SwitchCompat switchNotification;
  @BindView(R.id.switchDownloadOnlyWifi) SwitchCompat switchDownloadOnlyWifi;
  @BindView(R.id.switchStreamOnlyWifi) SwitchCompat switchStreamOnlyWifi;

  @BindView(R.id.spinnerQualityWifi) AppCompatSpinner spinnerQualityWifi;
  @BindView(R.id.spinnerQualityStreaming) AppCompatSpinner spinnerQualityStreaming;

  /**
   * Made visible only for a connected user; otherwise it keeps the visibility set in the layout.
   */
  @BindView(R.id.download_layout) RelativeLayout downloadLayout;
  public SettingsView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
    mInflater = LayoutInflater.from(context);
    init();
  }

  public SettingsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    mInflater = LayoutInflater.from(context);
    init();
  }

  public SettingsView(Context context) {
    super(context);
    mContext = context;
    mInflater = LayoutInflater.from(context);
    init();
  }

  /**
   * Inflate, bind, then load settings; initSettings reads the bound fields, which are null until
   * bind runs.
   */
  public void init(){
    mInflater.inflate(R.layout.view_settings, this, true);
    ButterKnife.bind(this);
    initSettings();
  }

  private void initSettings() {
    if (UserManager.isUserConnected())
      downloadLayout.setVisibility(View.VISIBLE);

    switchNotification.setChecked(UserDefaults.getNotificationStatus());
    switchDownloadOnlyWifi.setChecked(UserDefaults.getQualityDownloadWifi());
    switchStreamOnlyWifi.setChecked(UserDefaults.isStreamingOnlyWifi());

    // Both spinners use separate adapters over the same settings_quality array, so a position
    // means the same quality in either list.
    ArrayAdapter<CharSequence> adapterVideo = ArrayAdapter.createFromResource(mContext,
        R.array.settings_quality, R.layout.spinner_item_settings);
    adapterVideo.setDropDownViewResource(R.layout.spinner_item_settings);
    spinnerQualityWifi.setAdapter(adapterVideo);
    spinnerQualityWifi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The parent's selected position equals the position argument here, so the stored value is
        // the list index.
        UserDefaults.updateQualityDownload(parent.getSelectedItemPosition());
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    ArrayAdapter<CharSequence> adapterStreaming = ArrayAdapter.createFromResource(mContext,
        R.array.settings_quality, R.layout.spinner_item_settings);
    adapterStreaming.setDropDownViewResource(R.layout.spinner_item_settings);
    spinnerQualityStreaming.setAdapter(adapterStreaming);
    spinnerQualityStreaming.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the list position, which setupQuality later restores through rawValue.
        UserDefaults.updateQualityStreaming(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    // Runs after both adapters are set, since setSelection needs items to select; a selection
    // callback that follows stores the same restored position back.
    setupQuality();
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    if (hasWindowFocus)
      switchNotification.setChecked(UserDefaults.getNotificationStatus());
  }

  /**
   * The switch has already toggled when this runs, so isChecked reads the new state.
   */
  @OnClick({R.id.switchNotification, R.id.switchDownloadOnlyWifi, R.id.switchStreamOnlyWifi})
  public void onClick(View v){
    switch (v.getId()) {
      case R.id.switchNotification:
        if (switchNotification.isChecked()) {
          FirebaseNotificationHelper.enableNotifications();

          // Enabling the app-level flag is not enough while the system blocks the app's
          // notifications; in that case the app details settings screen is opened.
          boolean areNotifEnable = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
          if (!areNotifEnable) {
            // Requires mContext to be an Activity, since it is cast to call startActivityForResult
            // with request code 0.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mContext.getPackageName(), null));
            ((Activity) mContext).startActivityForResult(intent, 0);
          }
        }else
          FirebaseNotificationHelper.disableNotifications();
        break;
      case R.id.switchDownloadOnlyWifi:
        // The preference is stored before the queue decision, which checks
        // NetworkReceiver.currentActivity rather than this view's context.
        UserDefaults.updateQualityDownloadWifi(switchDownloadOnlyWifi.isChecked());
        if (!DownloadUtils.canUserDownload(NetworkReceiver.currentActivity))
          VideoDownloadQueue.shared().suspend();
        else
          VideoDownloadQueue.shared().resume();
        break;
      case R.id.switchStreamOnlyWifi:
        UserDefaults.updateQualityStreamingWifi(switchStreamOnlyWifi.isChecked());
        break;
    }
  }

  /**
   * setChecked does not fire the click listener, so this turns the switch on without calling the
   * helper or writing a preference.
   */
  public void switchNotif(){
    switchNotification.setChecked(true);
  }

  /**
   * Each saved quality's rawValue is used directly as a spinner position, so it must lie within
   * the settings_quality array's range.
   */
  public void setupQuality() {
    spinnerQualityStreaming.setSelection(UserDefaults.getQualityStreaming().rawValue());
    spinnerQualityWifi.setSelection(UserDefaults.getQualityDownload().rawValue());
  }

}
