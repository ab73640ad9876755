package com.elvavia.android2.UI.Views.Account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.elvavia.android2.R;

/**
 * Tablet pane shown beside the account menu when extending a subscription. It holds the static
 * view_extend_subscribe content, which ExtendSubscribeActivity also shows.
 */
public class ExtendSubscribeView extends RelativeLayout {
  private Context mContext;
  private LayoutInflater mInflater;

  public ExtendSubscribeView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
    mInflater = LayoutInflater.from(context);
    init();
  }

  public ExtendSubscribeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    mInflater = LayoutInflater.from(context);
    init();
  }

  public ExtendSubscribeView(Context context) {
    super(context);
    mContext = context;
    mInflater = LayoutInflater.from(context);
    init();
  }

  public void init(){
    mInflater.inflate(R.layout.view_extend_subscribe, this, true);
  }
}
