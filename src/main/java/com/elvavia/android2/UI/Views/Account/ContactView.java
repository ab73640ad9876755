/*
 * Custom layout for contact options that inflates its own content and lets Butter Knife route
 * clicks on the mail and phone entries to onClick. A phone tap opens the dialer with the
 * configured number, or shows a toast when no app can handle it. A mail tap builds a message body
 * with device and app details and opens a chooser for a mailto intent.
 */
package com.elvavia.android2.UI.Views.Account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvavia.android2.R;
import com.elvavia.android2.Utils.StringUtils;

public class ContactView extends RelativeLayout {
  /**
   * Used to start activities and to query the package manager; every constructor sets it before
   * init runs.
   */
  private Context mContext;
  private LayoutInflater mInflater;

  public ContactView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
    mInflater = LayoutInflater.from(context);
    // Each constructor assigns the inflater before calling init, since init inflates through it.
    init();
  }

  public ContactView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    mInflater = LayoutInflater.from(context);
    init();
  }

  public ContactView(Context context) {
    super(context);
    mContext = context;
    mInflater = LayoutInflater.from(context);
    init();
  }

  /**
   * Inflates with attachToRoot true so the layout's views become children of this view, which
   * ButterKnife.bind(this) then searches.
   */
  public void init(){
    mInflater.inflate(R.layout.view_contact, this, true);
    ButterKnife.bind(this);
  }

  @SuppressWarnings("unused")
  @OnClick({R.id.contactMail, R.id.contactNumero})
  public void onClick(View v){
    switch (v.getId()) {
      case R.id.contactNumero:
        // ACTION_DIAL only fills in the dialer rather than placing the call; the number comes from
        // a string resource appended to "tel:".
        Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + this.getResources().getString(R.string.contact_phone_number)));
        // resolveActivity returns null when no installed app handles the intent, and startActivity
        // would then throw, so the toast is shown instead.
        if (call.resolveActivity(mContext.getPackageManager()) != null)
          mContext.startActivity(call);
        else
          Toast.makeText(mContext, R.string.call_not_possible, Toast.LENGTH_LONG).show();
        break;
      case R.id.contactMail:
        // Brand goes through StringUtils.capitalized and is followed by a space and the model as
        // reported by Build.
        String deviceMarket = StringUtils.capitalized(Build.BRAND) + " " + Build.MODEL;
        String androidVersion = "Android " + Build.VERSION.RELEASE;
        String appVersion = "Elvavia v3.0.4b534";

        // Example body: "<Brand> <model> -  Android 9 - Elvavia v3.0.4b534", then a line
        // separator, "--", and two more separators, which leaves blank lines under the signature
        // for the user's message.
        String mailData = deviceMarket + " -  " + androidVersion + " - " + appVersion + System.getProperty("line.separator") + "--" + System.getProperty("line.separator") +System.getProperty("line.separator") + System.getProperty("line.separator");

        // Uri.fromParts with the "mailto" scheme makes the resource address the message recipient.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
            "mailto",this.getResources().getString(R.string.contact_email), null));
        email.putExtra(Intent.EXTRA_TEXT, mailData);
        // The chooser lets the user pick which mail app handles the message.
        mContext.startActivity(Intent.createChooser(email, "Send email..."));
        break;
    }
  }
}
