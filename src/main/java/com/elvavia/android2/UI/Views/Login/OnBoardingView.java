/*
 * An onboarding screen that inflates view_on_boarding and fills its ViewPager with pages from
 * OnBoardingPagerAdapter. It links a CirclePageIndicator to that pager so the dots follow the
 * paging. The login, sign-up and skip buttons are bound with @OnClick, and each is forwarded to an
 * optional OnBoardingViewListener; taps are ignored while no listener is set.
 */
package com.elvavia.android2.UI.Views.Login;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvavia.android2.R;
import com.elvavia.android2.UI.Adapters.Login.OnBoardingPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

public class OnBoardingView extends RelativeLayout
{
    //region Listener
    /////////////////////////////////////////////////////////////
    // region Listener
    private OnBoardingViewListener mListener;

    public interface OnBoardingViewListener
    {
        void onClickSkipStep();
        void onClickSignUp();
        void onClickLogin();
    }

    public void setOnBoardingViewListener(OnBoardingViewListener listener)
    {
        mListener = listener;
    }
    // endregion
    /////////////////////////////////////////////////////////////
    //endregion Listener

    @BindView(R.id.circlePageOnboarding)
    CirclePageIndicator circlePage;

    @BindView(R.id.pagerOnboarding)
    ViewPager pager;

    /**
     * Created in init with the view's context and kept for the life of the view.
     */
    private OnBoardingPagerAdapter pagerAdapter;

    private Context mContext;
    private LayoutInflater mInflater;

    public OnBoardingView(Context context)
    {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public OnBoardingView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public OnBoardingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    //region Init
    /////////////////////////////////////////////////////////////
    // region Init
    public void init()
    {
        // Inflate View and bind them
        mInflater.inflate(R.layout.view_on_boarding, this, true);
        // Must follow inflation so that pager and circlePage are found in the inflated layout.
        ButterKnife.bind(this);

        pagerAdapter = new OnBoardingPagerAdapter(mContext);

        // The indicator reads its page count from the pager's adapter, so the adapter is attached
        // before setViewPager.
        pager.setAdapter(pagerAdapter);
        circlePage.setViewPager(pager);
    }
    // endregion
    /////////////////////////////////////////////////////////////
    //endregion Init

    //region Click
    /////////////////////////////////////////////////////////////
    // region Click
    @OnClick(R.id.onBoardingLogin)
    void onClickLogin()
    {
        // Each handler checks the listener first, so taps made before setOnBoardingViewListener
        // are dropped.
        if (mListener != null)
        {
            mListener.onClickLogin();
        }
    }

    @OnClick(R.id.onBoardingSignUp)
    void onClickSignUp()
    {
        if (mListener != null)
        {
            mListener.onClickSignUp();
        }
    }

    @OnClick(R.id.onBoardingSkipButton)
    void onClickSkip()
    {
        if (mListener != null)
        {
            // The skip button reports through onClickSkipStep, whose name differs from the
            // handler's.
            mListener.onClickSkipStep();
        }
    }
    // endregion
    /////////////////////////////////////////////////////////////
    //endregion Click
}
