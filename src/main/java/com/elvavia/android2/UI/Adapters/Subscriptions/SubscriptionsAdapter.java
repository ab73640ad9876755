/*
 * Binds a Realm result list of Subscription records into a RecyclerView, with one card per
 * subscription inflated from a single row layout. onBindViewHolder builds the price text. Annual
 * plans show the yearly price and a per-month figure, and other plans show only a monthly price.
 * The user's current subscription state from UserManager then changes the buy button's label or
 * disables it. Buy clicks go to the public listener field, which callers assign directly, and the
 * item count is zero while the results are null or no longer valid.
 */
package com.elvavia.android2.UI.Adapters.Subscriptions;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Model.Subscription;
import com.elvavia.android2.R;
import com.elvavia.android2.Utils.StringUtils;

import io.realm.RealmResults;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SubscriptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_DEFAULT = 0;

    /**
     * setSubscriptions only swaps this reference; nothing in it notifies the RecyclerView to
     * redraw.
     */
    private RealmResults<Subscription> subscriptions;
    public RealmResults<Subscription> getsubscriptions() {
        return subscriptions;
    }

    private Context mContext;

    public SubscriptionsAdapterListener listener;

    public void setSubscriptions(RealmResults<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public SubscriptionsAdapter(Context context, RealmResults<Subscription> subscriptions) {
        super();
        this.subscriptions = subscriptions;
        // Only the application context is kept, and it is used solely to read resource strings.
        this.mContext = context.getApplicationContext();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case VIEW_TYPE_DEFAULT:
                // Inflated with a null parent, so the row root's layout_ attributes are not
                // resolved against the RecyclerView.
                View diplomaCardView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_subscription, null);
                viewHolder = new SubscriptionViewHolder(diplomaCardView);
                break;
            // Any other view type returns a null holder; getItemViewType only ever returns
            // VIEW_TYPE_DEFAULT.
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because onCreateViewHolder only builds SubscriptionViewHolder instances.
        SubscriptionViewHolder viewHolderSubscription = (SubscriptionViewHolder) viewHolder;

        Subscription subscription = subscriptions.get(position);

        if(subscription != null && mContext != null) {
            // Each bind replaces the click listener of the recycled holder, so the button always
            // reports the subscription at the current position.
            viewHolderSubscription.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onClickButtonBuy(subscription);
                    }
                }
            });

            String text = "";
            String textSubtitle = null;
            final String features = mContext.getResources().getString(R.string.myaccount_subscription_features);

            if(subscription.getSubscriptionType() == Subscription.SubscriptionType.ANNUALLY) {
                final BigDecimal yearPrice = subscription.getPrice();
                if(yearPrice != null) {
                    // Example: a yearly price of 119.99 divided by 12 is 9.99916…, and HALF_UP at
                    // two decimals gives 10.00.
                    final BigDecimal monthPrice = yearPrice.divide(new BigDecimal(12), 2, RoundingMode.HALF_UP);
                    // The literal token year_price in the resource string is replaced with the
                    // BigDecimal's toString form.
                    text = mContext.getResources().getString(R.string.myaccount_subscription_year_price).replace("year_price", yearPrice.toString());
                    textSubtitle = mContext.getResources().getString(R.string.myaccount_subscription_year_price_per_month).replace("month_price", monthPrice.toString());
                }
            } else {
                // Every type other than ANNUALLY is shown as a monthly price.
                text = mContext.getResources().getString(R.string.myaccount_subscription_month_price).replace("month_price", subscription.getPrice().toString());
            }
            viewHolderSubscription.textViewPrice.setText(text);

            // A null subtitle means a non-annual plan, or an annual plan whose price was null. The
            // subtitle is hidden and the features label is pinned below the title instead.
            if(textSubtitle == null) {
                viewHolderSubscription.textViewPriceSubtitle.setVisibility(View.GONE);
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) viewHolderSubscription.textViewFuncIncluse.getLayoutParams();
                p.addRule(RelativeLayout.BELOW,  viewHolderSubscription.textViewTitle.getId());

                // On this row the label becomes "extend" for a monthly subscriber. For an annual
                // subscriber the button is disabled and its background drawn at alpha 128 of 255,
                // about half opacity.
                if(UserManager.hasMonthlySubscription()) {
                    viewHolderSubscription.buyButton.setText(mContext.getString(R.string.myaccount_extendsubscription));
                }
                // if has annual subscription, disable button
                if(UserManager.hasAnnualSubscription()) {
                    viewHolderSubscription.buyButton.setEnabled(false);
                    viewHolderSubscription.buyButton.getBackground().setAlpha(128);
                }
            } else {
                // On the annual row an existing annual subscriber sees the "extend" label.
                if(UserManager.hasAnnualSubscription()) {
                    viewHolderSubscription.buyButton.setText(mContext.getString(R.string.myaccount_extendsubscription));
                }
                viewHolderSubscription.textViewPriceSubtitle.setText(textSubtitle);
            }
            viewHolderSubscription.textViewTitle.setText(subscription.getName());
            // Features are stored as HTML and rendered through StringUtils.fromHtml.
            viewHolderSubscription.textViewSubtitle.setText(StringUtils.fromHtml(subscription.getFeatures()));
        }
    }

    @Override
    public int getItemCount() {
        // Realm results stop being valid once their Realm is closed, so the count drops to zero
        // rather than reading them.
        return subscriptions != null && subscriptions.isValid() ? subscriptions.size() : 0;
    }

    @Override
    public int getItemViewType(int pos) {
        return VIEW_TYPE_DEFAULT;
    }

    /**
     * Looks up each row view once, so binding does no findViewById calls.
     */
    public class SubscriptionViewHolder extends RecyclerView.ViewHolder{
        protected TextView textViewTitle;
        protected TextView textViewSubtitle;
        protected TextView textViewFuncIncluse;

        protected TextView textViewPrice;
        protected TextView textViewPriceSubtitle;
        protected Button buyButton;

        public SubscriptionViewHolder(View v) {
            super(v);
            textViewTitle = (TextView) v.findViewById(R.id.subscription_title_textview);
            textViewSubtitle = (TextView) v.findViewById(R.id.subscription_subtitle_textview);
            textViewFuncIncluse = (TextView) v.findViewById(R.id.subscription_func_incluse_textview);

            textViewPrice = (TextView) v.findViewById(R.id.subscription_price_textview);
            textViewPriceSubtitle = (TextView) v.findViewById(R.id.subscription_price_subtitle_textview);

            buyButton = (Button)v.findViewById(R.id.subscription_buy_btn);
        }
    }

    /**
     * Implemented by the screen that starts a purchase for the tapped subscription.
     */
    public interface SubscriptionsAdapterListener {
        void onClickButtonBuy(Subscription subscription);
    }
}
