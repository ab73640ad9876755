/*
 * Lets the user pay for one course or one subscription with the default card of their Stripe
 * customer, then unlocks what was bought. onCreate resolves the item from the intent extras and
 * init fills the screen, then connectToFirebase signs in anonymously and listens to the user's
 * entry under "stripe_customers". Each customer ID read there starts a Stripe customer fetch whose
 * completion redraws the card area through reloadPaymentMethods. Clicks route to the card
 * selector, to AddCardActivity or to pay(), which checks the default card, charges the customer
 * and then calls unlockCourse or unlockSubscription; those refresh the user's data, log an
 * analytics purchase event and finish with RESULT_OK. A single loading dialog is shared by every
 * step: displayLoader shows it and hideLoader dismisses it.
 */
package com.elvavia.android2.UI.Activities.Payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavia.android2.Application.ApplicationAnalytics;
import com.elvavia.android2.Business.Managers.CourseManager;
import com.elvavia.android2.Business.Managers.Stripe.StripeManager;
import com.elvavia.android2.Business.Managers.SubscriptionManager;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Business.Network.JSONParser;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.Model.Stripe.StripeCard;
import com.elvavia.android2.Model.Stripe.StripeCustomer;
import com.elvavia.android2.Model.Subscription;
import com.elvavia.android2.Model.User;
import com.elvavia.android2.R;
import com.elvavia.android2.Utils.DialogUtils;
import com.elvavia.android2.Utils.ScreenUtils;
import com.elvavia.android2.Utils.TagUtils;
import com.annimon.stream.Stream;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.realm.RealmList;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class BuyActivity extends AppCompatActivity {
    /**
     * Intent extra keys read in onCreate. Both may be set, but displayBuyCourseOrBuySubscription
     * and pay() check the course first, so the course wins.
     */
    public static final String EXTRA_BUY_COURSE_ID = "EXTRA_BUY_COURSE_ID";
    public static final String EXTRA_BUY_SUBSCRIPTION_ID = "EXTRA_BUY_SUBSCRIPTION_ID";
    public static final int BUY_RESULT = 1;
    @BindView(R.id.buy_card_icon)
    ImageView cardIcon;
    @BindView(R.id.buy_textview_card_brand)
    TextView textviewCardBrand;
    @BindView(R.id.buy_textview_card_number)
    TextView textviewCardNumber;
    /**
     * reloadPaymentMethods shows exactly one of these two layouts, and shows the modify button
     * only together with the existing-card layout.
     */
    @BindView(R.id.buy_layout_new_card)
    RelativeLayout layoutNewCard;
    @BindView(R.id.buy_layout_existing_card)
    RelativeLayout layoutExistingCard;
    @BindView(R.id.buy_modify_btn)
    TextView modifyButton;
    @BindView(R.id.pay_button)
    Button payButton;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbarBuyCourseTitle)
    TextView toolbarBuyCourseTitle;
    @BindView(R.id.buy_card_textview_explanation)
    TextView textviewExplanation;
    @BindString(R.string.buy_add_card)
    String addCard;
    @BindString(R.string.buy_pay)
    String pay;
    @BindString(R.string.buy_payment_choose)
    String choosePayment;
    @BindString(R.string.buy_payment_add)
    String addPayment;
    @BindString(R.string.buy_error_diff_cards)
    String errorDiffCards;
    @BindString(R.string.buy_toolbar_title_course)
    String toolbarTitleCourse;
    @BindString(R.string.buy_toolbar_title_subscription)
    String toolbarSubscription;
    @BindString(R.string.buy_course_explanation)
    String buyCourseExplanation;
    @BindString(R.string.buy_subscription_explanation)
    String subscriptionExplanation;
    /**
     * Placeholder tokens that displayBuyCourseOrBuySubscription swaps for the item's title or name
     * inside the explanation strings.
     */
    @BindString(R.string.course_name_placeholder)
    String courseNamePlaceholder;
    @BindString(R.string.subscription_name_placeholder)
    String subscriptionNamePlaceholder;

    /**
     * The item being bought. Each stays null when its extra is absent, null, empty or not found by
     * its manager, and most of the screen keys off which one is non-null.
     */
    private Course mCourse;
    private Subscription mSubscription;

    /**
     * Set up in connectToFirebase and attached to userCustomerRef only after a successful sign-in
     * for a user with an identifier; onDestroy detaches it only when both are non-null.
     */
    private ValueEventListener mUserCustomListener;
    private FirebaseAuth mAuth;
    private DatabaseReference userCustomerRef;
    /**
     * One dialog reused by every loading step. displayLoader creates it lazily, so it stays null
     * until displayLoader first runs.
     */
    private MaterialDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_course);
        ButterKnife.bind(this);
        ScreenUtils.handleScreenOrientation(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Intent intent = getIntent();
        //Check if an extra is set (to show a course or a subscription)
        if (intent.hasExtra(EXTRA_BUY_COURSE_ID)) {
            // A null or empty ID is skipped, so mCourse keeps its null default.
            String courseID = intent.getStringExtra(EXTRA_BUY_COURSE_ID);
            if (courseID != null && !courseID.isEmpty()) {
                mCourse = CourseManager.findCourseByID(courseID);
            }
        }
        //Check if we received a subscription extra
        if (intent.hasExtra(EXTRA_BUY_SUBSCRIPTION_ID)) {
            String subscriptionID = intent.getStringExtra(EXTRA_BUY_SUBSCRIPTION_ID);
            if (subscriptionID != null && !subscriptionID.isEmpty()) {
                mSubscription = SubscriptionManager.findSubscriptionByID(subscriptionID);
            }
        }
        // Must run after both item fields are resolved, because displayBuyCourseOrBuySubscription
        // reads them to pick texts.
        init(); //We initialize theses views
    }

    /***** Toolbar methods ****/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // The toolbar up arrow just finishes the screen without setting a result, so the caller
        // sees no purchase.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }


    private void init() {
        //0. ButterKnife
        ButterKnife.bind(this);
        // Generic title that displayBuyCourseOrBuySubscription replaces whenever a course or
        // subscription was resolved; it stays only when neither was found.
        toolbarBuyCourseTitle.setText(getResources().getString(R.string.course_buy_one_course));
        //1. We hide existing card layout or new card layout
        reloadPaymentMethods();
        //2. We display data to buy the course or the subscription
        displayBuyCourseOrBuySubscription();
        //3. We connect to firebase, valueevent (sign in anonymously to listen database)
        connectToFirebase();
    }


    /**************************************************
     * Loaders
     **************************************************/
    final void displayLoader(int message) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.commonLoadingDialog(this, message);
        } else {
            loadingDialog.setTitle(message);
        }
        loadingDialog.show();
    }

    final void hideLoader(String errorMessage) {
        //We must put main thread here
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (errorMessage != null && !errorMessage.isEmpty()) {
                    DialogUtils.displayErrorIfNeeded(BuyActivity.this, errorMessage, 0);
                }
            }
        });
    }

    /**************************************************
     * Credit card view methods
     **************************************************/
    final void reloadPaymentMethods() {
        //We set default values before checking wether we have user with old pm
        if (!UserManager.isUserConnected() || UserManager.currentUser().getStripeCustomer() == null) {
            layoutExistingCard.setVisibility(View.GONE);
            layoutNewCard.setVisibility(View.VISIBLE);
            modifyButton.setVisibility(View.GONE);
            disablePay();
        } else {
            StripeCustomer customer = UserManager.currentUser().getStripeCustomer();
            // A customer without a default card is handled like having no customer: add-card
            // layout, no modify button, pay disabled.
            if (customer.getDefaultCard() != null) {
                layoutExistingCard.setVisibility(View.VISIBLE);
                layoutNewCard.setVisibility(View.GONE);
                modifyButton.setVisibility(View.VISIBLE);

                StripeCard card = customer.getDefaultCard();
                String brandName = card.getBrand();
                // Masked number built from the stored last four digits, e.g. "4242" gives "****
                // **** **** 4242".
                String lastDigits = "**** **** **** ";
                lastDigits += card.getLast4Digits();

                // When no logo matches the brand, the icon keeps whatever drawable it already had.
                Drawable cardLogo = StripeCard.getDrawableCard(brandName, this);
                if (cardLogo != null) {
                    cardIcon.setImageDrawable(cardLogo);
                }
                textviewCardBrand.setText(brandName);
                textviewCardNumber.setText(lastDigits);
                // Paying is enabled only on this branch, where a default card exists.
                enablePay();
            } else {
                layoutExistingCard.setVisibility(View.GONE);
                layoutNewCard.setVisibility(View.VISIBLE);
                modifyButton.setVisibility(View.GONE);
                disablePay();
            }
        }
    }


    /**************************************************
     * Firebase methods
     **************************************************/
    private void connectToFirebase() {

        //Custom value listener of "stripe_customers" node in database
        mUserCustomListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The node holds the customer ID as a string. Null means no Stripe customer is
                // recorded yet, so the card area is redrawn from local data and the loader closed.
                String customerID = (String) dataSnapshot.getValue();
                if (customerID == null) {
                    hideLoader(null);
                    reloadPaymentMethods();
                } else {
                    // The loader is shown again here because the listener fires on every change to
                    // the node, not only on the first read.
                    displayLoader(R.string.buy_load_payment_infos);
                    StripeManager.fetchCustomer(customerID)
                            .flatMap(json -> JSONParser.create(json))
                            .flatMap(customerJSON -> StripeManager.parseJSONStripeCustomer(customerJSON))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<String>() {
                                @Override
                                public void onCompleted() {
                                    // onNext values are ignored. Completion alone means the
                                    // customer was fetched and parsed, so the card area is redrawn
                                    // only then.
                                    hideLoader(null);
                                    reloadPaymentMethods();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A fetch or parse failure closes the loader with the error
                                    // text and leaves the card area as it was.
                                    hideLoader(e.getLocalizedMessage());
                                }

                                @Override
                                public void onNext(String s) {
                                }
                            });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read, for example one refused by database rules, closes the loader
                // and shows the database message.
                hideLoader(databaseError.getMessage());
            }
        };
        //AUTH
        mAuth = FirebaseAuth.getInstance();
        // The loader is shown before sign-in starts, so loadingDialog already exists when the
        // completion callback dismisses it.
        displayLoader(R.string.buy_load_payment_infos);
        mAuth.signInAnonymously()
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TagUtils.tag(this), "signInAnonymously:onComplete:" + task.isSuccessful());
                        // A failed anonymous sign-in stops here. The listener is never attached,
                        // and the card area keeps whatever reloadPaymentMethods showed from local
                        // data.
                        if (!task.isSuccessful()) {
                            loadingDialog.dismiss();
                            Log.w(TagUtils.tag(this), "signInAnonymously", task.getException());
                            hideLoader("Auth failed");
                        } else {
                            //AUthentication okay and successful !
                            if (UserManager.isUserConnected()) {
                                User user = UserManager.currentUser();
                                if (user.getIdentifier() == null) {
                                    hideLoader(null); //Pas d'erreur
                                } else {
                                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                                    // Path is stripe_customers/<user identifier>, whose value is
                                    // read as the customer ID string in onDataChange.
                                    userCustomerRef = database.getReference("stripe_customers").child(user.getIdentifier());
                                    // Per Firebase, a value listener fires once with the current
                                    // value and again on each later change, so onDataChange can
                                    // run many times while the screen is open.
                                    userCustomerRef.addValueEventListener(mUserCustomListener);
                                }
                            } else {
                                hideLoader(null);
                            }
                        }
                    }

                });
    }

    /***************************************************
     * De/Activate pay button
     ***************************************************/
    private void enablePay() {
        payButton.setEnabled(true);
        // Full opacity marks the button as active; disablePay halves it to 128 of 255 as a visual
        // cue next to setEnabled.
        payButton.getBackground().setAlpha(255);
    }

    private void disablePay() {
        payButton.setEnabled(false);
        payButton.getBackground().setAlpha(128);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops onDataChange from touching views or the dialog after the
        // activity is destroyed.
        if (mUserCustomListener != null && userCustomerRef != null) {
            userCustomerRef.removeEventListener(mUserCustomListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the card area from the locally stored customer each time the screen comes back,
        // such as after returning from AddCardActivity.
        reloadPaymentMethods();
        Crashlytics.log("[" + getLocalClassName() + "] onResume");
    }

    /**************************************************
     * Display buy course or buy subscription layout
     **************************************************/
    void displayBuyCourseOrBuySubscription() {
        // The course takes precedence; the subscription texts are used only when no course was
        // resolved.
        if (mCourse != null) {
            toolbarBuyCourseTitle.setText(toolbarTitleCourse);
            if (mCourse.getTitle() != null) {
                // The placeholder token is replaced by the course title inside the explanation
                // string. A null title leaves the explanation text unchanged.
                textviewExplanation.setText(buyCourseExplanation.replace(courseNamePlaceholder, mCourse.getTitle()));
            }
            if (mCourse.getPrice() != null) {
                // The label joins the pay text, a space, the price and the currency with no space
                // between them; price 9.99 and currency "€" give "<pay> 9.99€".
                payButton.setText(pay + " " + mCourse.getPrice() + mCourse.getCurrency());
            }
        } else if (mSubscription != null) {
            toolbarBuyCourseTitle.setText(toolbarSubscription);
            // Unlike the course branch, the subscription name is passed to replace without a null
            // check.
            textviewExplanation.setText(subscriptionExplanation.replace(subscriptionNamePlaceholder, mSubscription.getName()));
            if (mSubscription.getPrice() != null) {
                payButton.setText(pay + " " + mSubscription.getPrice() + mSubscription.getCurrency());
            }
        }
    }

    /*************************
     * Click management
     *************************/
    @OnClick({R.id.buy_modify_btn, R.id.buy_layout_new_card, R.id.pay_button})
    public void onClick(View view) {
        // The three IDs match the ones bound in @OnClick, so exactly one case runs for each click.
        switch (view.getId()) {
            case R.id.buy_modify_btn:
                displayCardSelector();
                break;

            case R.id.buy_layout_new_card:
                displayAddCardActivity();
                break;

            case R.id.pay_button:
                pay();
                break;
        }
    }

    private void displayAddCardActivity() {
        Intent addCard = new Intent(this, AddCardActivity.class);
        startActivity(addCard);
    }

    public void displayCardSelector() {
        if (UserManager.isUserConnected()) {
            StripeCustomer customer = UserManager.currentUser().getStripeCustomer();
            if (customer != null) {
                RealmList<StripeCard> cards = customer.getCards();
                // indexOf gives -1 when the default card isn't in the list, which opens the dialog
                // with nothing preselected.
                int defaulIndex = cards.indexOf(customer.getDefaultCard());
                if (defaulIndex >= cards.size()) defaulIndex = -1;
                // Labels are built in the same order as cards, so the chosen index `which` maps
                // straight back to its card in onSelection.
                List<String> items = Stream.of(cards).map(card -> card.shortName()).toList();
                new MaterialDialog.Builder(this)
                        .title(choosePayment)
                        .items(items)
                        .itemsCallbackSingleChoice(defaulIndex, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                StripeCard card = cards.get(which);
                                changeDefaultCard(card);
                                // Returning true accepts the choice; the change itself runs
                                // through changeDefaultCard in the background.
                                return true;
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            // The negative button, labelled with the add-card text, opens
                            // AddCardActivity instead of picking an existing card.
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // ajout d'une carte
                                displayAddCardActivity();
                            }
                        })
                        .autoDismiss(true)
                        .negativeText(addCard)
                        .show();
            }
        }
    }

    private void changeDefaultCard(StripeCard card) {
        //A. la carte doit avoir un identifiant
        if (card != null && card.getIdentifier() != null) {
            loadingDialog.show();
            //B. on définit la carte par défaut du customer stripe
            if (UserManager.isUserConnected()
                    && card.getIdentifier() != null &&
                    UserManager.currentUser().getStripeCustomer() != null &&
                    UserManager.currentUser().getStripeCustomer().getIdentifier() != null) {
                // Stripe sets the new default card, and the returned customer JSON is parsed. The
                // card area is redrawn only on completion, before the loader closes, so the new
                // default appears as soon as the dialog goes away.
                StripeManager.setDefaultCardToCustomer(card.getIdentifier(),
                        UserManager.currentUser().getStripeCustomer().getIdentifier())
                        .flatMap(s -> JSONParser.create(s))
                        .flatMap(userJson -> StripeManager.parseJSONStripeCustomer(userJson))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onCompleted() {
                                reloadPaymentMethods();
                                hideLoader(null);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure the previous default card stays on screen, because
                                // reloadPaymentMethods isn't called.
                                hideLoader(e.getMessage());
                            }

                            @Override
                            public void onNext(String s) {
                                //DO nothing
                            }
                        });
            }
        }
    }

    private void pay() {
        // The loader is shown first. Every later outcome, whether error, diff-card reload or
        // unlock completion, closes it through hideLoader.
        displayLoader(R.string.buy_pay_loader);
        if (UserManager.isUserConnected()) {
            //1. A stripe customer with a default card is required
            if (UserManager.currentUser().getStripeCustomer() != null &&
                    UserManager.currentUser().getStripeCustomer().getIdentifier() != null &&
                    UserManager.currentUser().getStripeCustomer().getDefaultCard() != null &&
                    UserManager.currentUser().getStripeCustomer().getDefaultCard().getIdentifier() != null) {
                // Both IDs are read only after the checks above, so neither is null here.
                String customerID = UserManager.currentUser().getStripeCustomer().getIdentifier();
                String cardID = UserManager.currentUser().getStripeCustomer().getDefaultCard().getIdentifier();
                int price = 0;
                String description = "";
                String courseID = null;
                String subscriptionID = null;
                //Getting price from course / subscription
                if (mCourse != null && mCourse.getIdentifier() != null && mCourse.getPrice() != null) {
                    price = (int) mCourse.getDbPrice();
                    description = mCourse.getPaymentDescription();
                    courseID = mCourse.getIdentifier();
                } else if (mSubscription != null && mSubscription.getIdentifier() != null && mSubscription.getPrice() != null) {
                    price = (int) mSubscription.getDbPrice();
                    description = mSubscription.getPaymentDescription();
                    subscriptionID = mSubscription.getIdentifier();
                }

                // A charge happens only when one item gave a positive price and a non-null
                // description. A price of 0 means neither item qualified.
                if (price > 0 && description != null) {
                    // Effectively final copies so the lambdas and the anonymous observer can
                    // capture values that were assigned inside the branches above.
                    int finalPrice = price;
                    String finalDescription = description;
                    String finalCourseID = courseID;
                    String finalSubscriptionID = subscriptionID;
                    StripeManager.fetchCustomer(customerID) //on récupère d'abord le customer
                            .flatMap(j -> JSONParser.create(j)) //On passe le resultat en JSON
                            .flatMap(j -> StripeManager.checkChargesWithDefaultCardID(j, cardID)) //on check le customer
                            .toList() // on passe de Observable<String> en Observable<List<String>>
                            .flatMap(j -> StripeManager.chargeCustomer(customerID, finalPrice, finalDescription)) // On débite le client
                            .observeOn(AndroidSchedulers.mainThread()) //UI THREAD
                            .subscribe(new Observer<String>() {
                                @Override
                                public void onCompleted() {
                                    // The loader is left open here; the unlock method closes it
                                    // when its own chain ends.
                                    if (finalCourseID != null) {
                                        unlockCourse(finalCourseID);
                                    } else if (finalSubscriptionID != null) {
                                        unlockSubscription(finalSubscriptionID);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The error message is compared case-insensitively with the
                                    // diff-card constant. Only that case triggers a refetch of the
                                    // customer, so the local card data matches Stripe again.
                                    if (StripeManager.STRIPE_ERROR_DIFF_CARD.equalsIgnoreCase(e.getMessage())) {
                                        //Fetch
                                        StripeManager.fetchCustomer(customerID)
                                                .flatMap(jsonString -> JSONParser.create(jsonString))
                                                .flatMap(j -> StripeManager.parseJSONStripeCustomer(j))
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Observer<String>() {
                                                    @Override
                                                    public void onCompleted() {
                                                        // The card area is redrawn and the diff-card message
                                                        // shown whether the refetch succeeds or fails, so
                                                        // the user always learns why the payment stopped.
                                                        reloadPaymentMethods();
                                                        hideLoader(errorDiffCards);
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        reloadPaymentMethods();
                                                        hideLoader(errorDiffCards);
                                                    }

                                                    @Override
                                                    public void onNext(String s) {
                                                        //DO NOTHING
                                                    }
                                                });
                                    }else{
                                        hideLoader(e.getLocalizedMessage()); //A gérer plus proprement
                                    }
                                }

                                @Override
                                public void onNext(String s) {
                                    //DO NOTHING
                                }
                            });
                }
            }
        }
    }

    final void unlockCourse(final String courseID) {
        //On attend 1 seconde avant de recharger les données
        CourseManager.purchase(courseID)
                .delay(1, TimeUnit.SECONDS)
                .flatMap(s -> CourseManager.fetchDetailsForCourseID(courseID))
                .flatMap(jsonString -> JSONParser.create(jsonString))
                .flatMap(jo -> CourseManager.parseJSONCourse(jo))
                .toList()
                .flatMap(s -> UserManager.fetchUserCourses(UserManager.UserCoursesType.PURCHASES))
                .flatMap(jsonString -> JSONParser.create(jsonString))
                .flatMap(jo -> UserManager.parseJSONUserCourse(jo, UserManager.UserCoursesType.PURCHASES))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        hideLoader(null);
                        // mCourse is non-null here, because pay() only takes the course path when
                        // mCourse and its price exist.
                        logEventPurchase(mCourse.getPrice().longValue(), mCourse.getCurrency(), mCourse.getTitle());
                        Intent intent = new Intent();
                        // RESULT_OK with an empty intent tells the calling screen the purchase
                        // went through; the error paths leave the screen open with no result set.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoader(e.getLocalizedMessage());//A gérer plus proprement
                    }

                    @Override
                    public void onNext(String s) {
                        //DO NOTHING
                    }
                });
    }

    final void unlockSubscription(String subscriptionID) {
        //On attend 1 seconde avant de recharger les données
        SubscriptionManager.purchase(subscriptionID)
                .delay(1, TimeUnit.SECONDS)
                .flatMap(s -> UserManager.fetchUser())
                .flatMap(j -> JSONParser.create(j))
                .flatMap(j -> UserManager.parseUpdateUser(j))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        hideLoader(null);
                        // mSubscription is set whenever this runs, since pay() only passes a
                        // subscription ID after checking mSubscription and its price.
                        logEventPurchase(mSubscription.getPrice().longValue(), mSubscription.getCurrency(), mSubscription.getName());

                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoader(e.getLocalizedMessage()); //A gérer plus proprement
                    }

                    @Override
                    public void onNext(String s) {
                        //DO NOTHING
                    }
                });
    }

    private void logEventPurchase(long value, String currency, String name) {
        // Builds the "ecommerce_purchase" analytics event with the value, currency and item_name
        // keys.
        Bundle bundle = new Bundle();
        bundle.putLong("value", value);
        bundle.putString("currency", "EUR");
        bundle.putString("item_name", name);
        ApplicationAnalytics.mFirebaseAnalytics.logEvent("ecommerce_purchase", bundle);
    }

}
