/*
 * Builds onboarding slides from two string-array resources: slide i shows slider_title[i] as its
 * title and slider_subtitle[i] as its subtitle. The page count is the length of slider_subtitle,
 * so slider_title needs at least as many entries for every position to resolve. Each slide is
 * inflated fresh when the pager asks for it and removed again in destroyItem.
 */
package com.elvavia.android2.UI.Adapters.Login;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.elvavia.android2.R;

public class OnBoardingPagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    @BindView(R.id.onBoardingPagerTitle)
    TextView onBoardingPagerTitle;

    @BindView(R.id.onBoardingPagerSubtitle)
    TextView onBoardingPagerSubtitle;

    public OnBoardingPagerAdapter(Context context) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The array is read from resources on every call rather than kept.
        return mContext.getResources().getStringArray(R.array.slider_subtitle).length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Pairs with the addView in instantiateItem; the page object is the inflated layout
        // itself.
        container.removeView((View) object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // attachToRoot is false so the layout takes its params from container, while the view is
        // added explicitly further down.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.pager_onboarding, container, false);

        TextView onBoardingPagerTitle = (TextView) layout.findViewById(R.id.onBoardingPagerTitle);
        TextView onBoardingPagerSubtitle = (TextView) layout.findViewById(R.id.onBoardingPagerSubtitle);

        onBoardingPagerTitle.setText(mContext.getResources().getStringArray(R.array.slider_title)[position]);
        onBoardingPagerSubtitle.setText(mContext.getResources().getStringArray(R.array.slider_subtitle)[position]);

        container.addView(layout);

        return layout;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return String.valueOf(position);
    }
}
