/*
 * Lists the subscriptions returned by Subscription.getAllSubscriptions() and lets the user buy
 * one. A buy click starts the purchase screen for a result with request code 1. When that screen
 * returns RESULT_OK, this activity reports RESULT_OK to its own caller, opens the home screen with
 * a viewToShow extra of 3, and finishes. The contact button opens the contact screen, and the
 * close button finishes.
 */
package com.elvavia.android2.UI.Activities.Account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvavia.android2.Model.Subscription;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Activities.Home.HomeActivity;
import com.elvavia.android2.UI.Activities.Payment.BuyActivity;
import com.elvavia.android2.UI.Adapters.Subscriptions.SubscriptionsAdapter;
import com.elvavia.android2.UI.Utils.UnscrollableRecyclerView;
import com.elvavia.android2.Utils.ScreenUtils;
import com.crashlytics.android.Crashlytics;

import io.realm.RealmResults;

public class SubscribeActivity extends AppCompatActivity {

    public static final int SUBSCRIBE_RESULT = 100;

    @BindView(R.id.subcriptions_recyclerview) UnscrollableRecyclerView mRecyclerView;
    @BindView(R.id.subscription_contact_us_btn) Button questionContactUs;
    @BindView(R.id.closeButton) ImageView closeButton;

    private RealmResults<Subscription> mSubscriptions;
    private SubscriptionsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        ScreenUtils.handleScreenOrientation(this);
        ButterKnife.bind(this);
        initRecyclerView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Crashlytics.log("[" + getLocalClassName() + "] onResume");
    }

    @OnClick({R.id.subscription_contact_us_btn, R.id.closeButton})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.subscription_contact_us_btn:
                Intent openContactActivity = new Intent(this, ContactActivity.class);
                startActivity(openContactActivity);

                break;

            case R.id.closeButton:
                finish();
                break;
        }
    }

    private void initRecyclerView() {
        mSubscriptions = Subscription.getAllSubscriptions();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off, so the list does not scroll on its own inside the enclosing
        // layout.
        mRecyclerView.setNestedScrollingEnabled(false);
        mAdapter = new SubscriptionsAdapter(this, mSubscriptions);
        mAdapter.listener = new SubscriptionsAdapter.SubscriptionsAdapterListener() {
            @Override
            public void onClickButtonBuy(Subscription subscription) {
                // A subscription without an identifier cannot be bought, because the purchase
                // screen needs it in EXTRA_BUY_SUBSCRIPTION_ID, so the click does nothing.
                if (subscription.getIdentifier() != null) {
                    Intent i = new Intent(SubscribeActivity.this, BuyActivity.class);
                    i.putExtra("EXTRA_BUY_SUBSCRIPTION_ID", subscription.getIdentifier());
                    // Request code 1 ties the purchase result to the check in onActivityResult;
                    // changing one means changing the other.
                    startActivityForResult(i, 1);
                }
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled or failed purchase, leaves the user on this
        // screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Intent resultIntent = new Intent();
            // The empty result intent only signals success; no data travels back.
            setResult(RESULT_OK, resultIntent);

            Intent openHomeActivity = new Intent(this, HomeActivity.class);
            openHomeActivity.putExtra("viewToShow", 3);
            startActivity(openHomeActivity);
            // Finishing after starting home takes this screen off the back stack, so back does not
            // return to it.
            finish();
        }

    }

}
