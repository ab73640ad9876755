/*
 * Custom layout showing the current user's name and email. Construction inflates the layout, binds
 * the two text views and fills them at once from UserManager, falling back to fixed text when
 * there is no valid user.
 */
package com.elvavia.android2.UI.Views.Account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Model.User;
import com.elvavia.android2.R;

public class MyInfoView extends RelativeLayout {
  private Context mContext;
  private LayoutInflater mInflater;
  /**
   * Assigned by ButterKnife.bind in init; null before that call.
   */
  @BindView(R.id.nameUser) TextView nameUser;
  @BindView(R.id.mailUser) TextView mailUser;

  public MyInfoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
    mInflater = LayoutInflater.from(context);
    init();
  }

  public MyInfoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    mInflater = LayoutInflater.from(context);
    init();
  }

  public MyInfoView(Context context) {
    super(context);
    mContext = context;
    mInflater = LayoutInflater.from(context);
    init();
  }

  /**
   * Order matters: the layout must be inflated before binding, and binding must finish before
   * initInfoUser writes to the text views.
   */
  public void init(){
    mInflater.inflate(R.layout.view_myinfo, this, true);
    ButterKnife.bind(this);
    initInfoUser();
  }

  /**
   * Can be called again to refresh the labels. For a valid user with first name "Ana" and last
   * name "Ruiz" the name label shows "Ana Ruiz"; a null name part would appear as "null" through
   * string concatenation.
   */
  public void initInfoUser(){
    if (UserManager.isUserValid()) {
      User currentUser = UserManager.currentUser();
      nameUser.setText(currentUser.getFirstName() + " " + currentUser.getLastName());
      mailUser.setText(currentUser.getEmail());
    }else {
      nameUser.setText("Username");
      mailUser.setText("example@gmail.com");
    }
  }
}
