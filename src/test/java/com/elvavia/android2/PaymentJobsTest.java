/*
 * Runs the payment screens from the app's start: helpers log in, tap the paid course's card on the
 * home screen, press buy on its details screen, then add cards on AddCardActivity, which the buy
 * screen starts, before paying. The details and buy activities are built by hand from the intents
 * the app starts, through Robolectric controllers held in static fields so tests can pause and
 * resume them as the app moves between screens. Views are found by their shown text and then by
 * climbing to an ancestor that holds an id or a click listener. chargesPaid replaces StubServer's
 * charge handler where a test needs a paid, recorded charge; without it the pay tap is declined.
 */
package com.elvavia.android2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elvavia.android2.Business.Managers.CourseManager;
import com.elvavia.android2.Business.Managers.Stripe.StripeManager;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Business.Network.JSONParser;
import com.elvavia.android2.Business.Network.StripeHTTPClient;
import com.elvavia.android2.UI.Activities.Account.SubscribeActivity;
import com.elvavia.android2.UI.Activities.CourseDetails.CourseDetailsActivity;
import com.elvavia.android2.UI.Activities.Home.HomeActivity;
import com.elvavia.android2.UI.Activities.Payment.AddCardActivity;
import com.elvavia.android2.UI.Activities.Payment.BuyActivity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Payment (issue 12): J55 to J57, from the app's start, through the Stripe and Firebase stand-ins
 * on the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class PaymentJobsTest {

    /** Course 5 of the stand-in's catalog, the first card on the home screen, costs 79 (83 € with the mark-up). */
    private static final String PAID_COURSE = "Java : programmation objet";

    /** The details and buy screens of the test, kept to pause and resume them as a device would. */
    private static ActivityController<CourseDetailsActivity> detailsController;
    /**
     * Written by startedBuyScreen and read in the paid-course test, which pauses the buy screen to
     * resume the details screen.
     */
    private static ActivityController<BuyActivity> buyController;

    @Before
    public void setUp() {
        // Each test gets a reset server and no activities left from earlier tests; login is left
        // to each test, so one can run without a user.
        AppTestSupport.freshServer();
        AppTestSupport.forgetEarlierActivities();
    }

    /** The first view under root whose text is the given one. */
    private static View withText(View root, String text) {
        // Depth-first: the root itself is checked first, then each child in order, so the first
        // match in layout order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The ancestor of the view with the text that holds a view of the id, as the user sees them together. */
    private static View near(View root, String text, int id) {
        View[] found = new View[1];
        // The array holds the match found inside the lambda, which cannot assign a local; the wait
        // ends once the text is on screen.
        AppTestSupport.waitFor("\"" + text + "\" on the screen", () -> (found[0] = withText(root, text)) != null);
        View parent = found[0];
        // Climbs ancestors until one contains a view of the id, then returns that view; e.g. the
        // course title climbs to the card that holds card_selectable_view.
        while (parent.findViewById(id) == null) {
            parent = (View) parent.getParent();
        }
        return parent.findViewById(id);
    }

    /** Logs in, starts the app, taps the course's card on the home screen, then its buy button. */
    private static ActivityController<BuyActivity> openBuyScreen() {
        AppTestSupport.logIn();
        HomeActivity home = AppTestSupport.startAppUntil(HomeActivity.class);
        near(home.getWindow().getDecorView(), PAID_COURSE, R.id.card_selectable_view).performClick();
        // Under Robolectric the click only records the intent; the details activity is built from
        // it and set up through create, start and resume.
        detailsController = Robolectric.buildActivity(CourseDetailsActivity.class, AppTestSupport.nextStartedIntent()).setup();
        Button buy = detailsController.get().findViewById(R.id.buyButtonCourse);
        AppTestSupport.waitFor("the buy button", () -> buy.getVisibility() == View.VISIBLE);
        buy.performClick();
        // Paused as a device would when the buy screen covers it, so it can be resumed later in
        // j55.
        detailsController.pause();
        return startedBuyScreen();
    }

    private static ActivityController<BuyActivity> startedBuyScreen() {
        // The buy activity is built from the intent the buy button started and set up the same
        // way.
        buyController = Robolectric.buildActivity(BuyActivity.class, AppTestSupport.nextStartedIntent()).setup();
        // The payment information loads under a dialog; the wait ends once a dialog exists and is
        // no longer showing.
        AppTestSupport.waitFor("the payment information", () -> ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return buyController;
    }

    /** AddCardActivity, started by the buy screen, with the card typed in. */
    private static AddCardActivity typeCard(ActivityController<BuyActivity> buyScreen, String number) {
        // The buy screen is paused as AddCardActivity covers it; next() then provides the started
        // AddCardActivity.
        buyScreen.pause();
        AddCardActivity addCard = AppTestSupport.next(AddCardActivity.class);
        ((TextView) addCard.findViewById(R.id.add_card_number)).setText(number);
        // Expiry is December of next year in MMYY form, the year kept to two digits by % 100; e.g.
        // a next year ending in 31 gives "1231".
        int year = (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100;
        ((TextView) addCard.findViewById(R.id.add_card_expiration_date)).setText(String.format("12%02d", year));
        ((TextView) addCard.findViewById(R.id.add_card_cvc)).setText("123");
        return addCard;
    }

    private static void save(ActivityController<BuyActivity> buyScreen, AddCardActivity addCard) {
        // Saving ends AddCardActivity; resuming the buy screen afterwards lets it show the card,
        // and an enabled pay button marks that the card arrived.
        addCard.findViewById(R.id.add_card_save_btn).performClick();
        AppTestSupport.waitFor("the card to be saved", addCard::isFinishing);
        buyScreen.resume();
        AppTestSupport.waitFor("the card on the payment screen", () -> buyScreen.get().findViewById(R.id.pay_button).isEnabled());
    }

    private static ActivityController<BuyActivity> withCard(ActivityController<BuyActivity> buyScreen) {
        // The new-card row opens AddCardActivity, which typeCard then fills with the card number.
        buyScreen.get().findViewById(R.id.buy_layout_new_card).performClick();
        save(buyScreen, typeCard(buyScreen, "4242424242424242"));
        return buyScreen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the text, as the clickable view that holds it (a tab, a row of a list). */
    private static void tap(View root, String text) {
        View[] found = new View[1];
        // Same text search as near, waiting until the text is on screen.
        AppTestSupport.waitFor("\"" + text + "\" on the screen", () -> (found[0] = withText(root, text)) != null);
        View view = found[0];
        // Climbs from the text's view to the first ancestor with a click listener, e.g. a dialog
        // row around its label.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** What another device of the user does: adds a card on Stripe and makes it the default. */
    private static void newDefaultCardElsewhere(String customerID) {
        AtomicReference<String> token = new AtomicReference<>();
        try {
            // Creates a Stripe token with the app's publishable key from the application context;
            // errors are ignored, so a failed token leaves the wait below to time out.
            new Stripe(RuntimeEnvironment.getApplication(), StripeHTTPClient.STRIPE_PUBLISHABLE_KEY).createToken(
                    new Card("5555555555554444", 12, Calendar.getInstance().get(Calendar.YEAR) + 1, "123"), new TokenCallback() {
                        @Override
                        public void onError(Exception error) {
                        }

                        @Override
                        public void onSuccess(Token created) {
                            token.set(created.getId());
                        }
                    });
        } catch (AuthenticationException e) {
            // The Stripe constructor can throw this checked exception; it fails the test.
            throw new AssertionError(e);
        }
        AppTestSupport.waitFor("the card token", () -> token.get() != null);
        // Adds the token as a card of the customer, parses the reply, takes the card's id and sets
        // it as the customer's default; toBlocking().single() waits here for that one result.
        StripeManager.createCardForCustomer(token.get(), customerID).flatMap(JSONParser::create)
                .flatMap(card -> StripeManager.setDefaultCardToCustomer(card.optString("id"), customerID))
                .toBlocking().single();
    }

    private static List<Map<String, String>> chargesPaid() {
        // A copy-on-write list, so the handler's appends and the test's reads do not interfere.
        List<Map<String, String>> charges = new CopyOnWriteArrayList<>();
        // Replaces the server's charge handler with one that records each charge's parameters and
        // answers a succeeded, paid charge; tests call this before tapping pay.
        StubServer.chargeHandler = params -> {
            charges.add(params);
            return new StubServer.Reply(200, "{\"id\":\"ch_1\",\"object\":\"charge\",\"status\":\"succeeded\",\"paid\":true}");
        };
        return charges;
    }

    @Test
    public void j56AValidCardMakesAStripeCustomerAndShowsAsDefault() {
        ActivityController<BuyActivity> buyScreen = openBuyScreen();
        // No card is saved yet, so paying is disabled.
        assertFalse(buyScreen.get().findViewById(R.id.pay_button).isEnabled());
        buyScreen.get().findViewById(R.id.buy_layout_new_card).performClick();
        AddCardActivity addCard = typeCard(buyScreen, "4242424242424241");
        Button saveButton = addCard.findViewById(R.id.add_card_save_btn);
        // The number differs from the valid one only in its last digit, which is enough to keep
        // save disabled.
        assertFalse("a number that fails the Luhn check", saveButton.isEnabled());

        ((TextView) addCard.findViewById(R.id.add_card_number)).setText("4242424242424242");
        // The field groups the typed digits in fours.
        assertEquals("4242 4242 4242 4242", text(addCard, R.id.add_card_number));
        assertTrue(saveButton.isEnabled());
        save(buyScreen, addCard);
        assertEquals("Visa", text(buyScreen.get(), R.id.buy_textview_card_brand));
        // Only the last four digits are shown, after masked groups.
        assertEquals("**** **** **** 4242", text(buyScreen.get(), R.id.buy_textview_card_number));

        // The new customer's id is kept in Firebase for the user, where the buy screen reads it.
        String customerID = UserManager.currentUser().getStripeCustomer().getIdentifier();
        AtomicReference<Object> stored = new AtomicReference<>();
        // Listens on entry "1" under stripe_customers; the listener reports the current value and
        // each later change, so the wait sees the entry once written.
        FirebaseDatabase.getInstance().getReference("stripe_customers").child("1").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                stored.set(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Ends only when the stored value equals the customer id.
        AppTestSupport.waitFor("the Firebase entry", () -> customerID.equals(stored.get()));
    }

    @Test
    public void j56AnAmericanExpressCardTakesItsFourDigitCode() {
        ActivityController<BuyActivity> buyScreen = openBuyScreen();
        buyScreen.get().findViewById(R.id.buy_layout_new_card).performClick();
        AddCardActivity addCard = typeCard(buyScreen, "378282246310005");
        ((TextView) addCard.findViewById(R.id.add_card_cvc)).setText("1234");
        assertTrue(addCard.findViewById(R.id.add_card_save_btn).isEnabled());
        save(buyScreen, addCard);
        assertEquals("American Express", text(buyScreen.get(), R.id.buy_textview_card_brand));
    }

    @Test
    public void j56WithoutAUserTheCardScreenEndsItsLoaderWithTheMessage() {
        // No login in this test, so the save has no user to attach the card to.
        AddCardActivity addCard = (AddCardActivity) AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), AddCardActivity.class));
        ((TextView) addCard.findViewById(R.id.add_card_number)).setText("4242424242424242");
        int year = (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100;
        ((TextView) addCard.findViewById(R.id.add_card_expiration_date)).setText(String.format("12%02d", year));
        ((TextView) addCard.findViewById(R.id.add_card_cvc)).setText("123");
        addCard.findViewById(R.id.add_card_save_btn).performClick();
        AppTestSupport.waitFor("the message", () -> ShadowToast.getLatestToast() != null);
        assertEquals(addCard.getString(R.string.login_required_message), ShadowToast.getTextOfLatestToast());
        // The loader dialog is closed once the message shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void j57AnotherSavedCardCanBeChosenAsDefault() {
        ActivityController<BuyActivity> buyScreen = withCard(openBuyScreen());
        // The modify button opens the card selector dialog.
        buyScreen.get().findViewById(R.id.buy_modify_btn).performClick();
        // The selector's "add card" adds a second card to the same customer, as its default.
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        save(buyScreen, typeCard(buyScreen, "5555555555554444"));
        assertEquals("**** **** **** 4444", text(buyScreen.get(), R.id.buy_textview_card_number));
        // The customer now holds two cards, and the new one is shown as default.
        assertEquals(2, UserManager.currentUser().getStripeCustomer().getCards().size());

        buyScreen.get().findViewById(R.id.buy_modify_btn).performClick();
        // Selector rows are labelled with brand and last four digits; tap climbs to the clickable
        // row.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Visa (Fin 4242)");
        // Choosing the row updates the screen after a server round trip, hence the wait.
        AppTestSupport.waitFor("the chosen card", () -> text(buyScreen.get(), R.id.buy_textview_card_number).endsWith("4242"));
        assertEquals("Visa", text(buyScreen.get(), R.id.buy_textview_card_brand));
        assertEquals("4242", UserManager.currentUser().getStripeCustomer().getDefaultCard().getLast4Digits());
    }

    @Test
    public void j55PayingWithTheDefaultCardIsDeclinedAndUnlocksNothing() {
        BuyActivity buyScreen = withCard(openBuyScreen()).get();
        // No chargesPaid here, so the server's default charge handler answers and the card is
        // declined.
        buyScreen.findViewById(R.id.pay_button).performClick();
        AppTestSupport.waitFor("the decline", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Your card was declined.", ShadowToast.getTextOfLatestToast());
        assertFalse(buyScreen.isFinishing());
        // A decline leaves course 5 locked and the user with no purchases.
        assertTrue(CourseManager.findCourseByID("5").isLocked());
        assertEquals(0, UserManager.currentUser().getPurchases().size());
    }

    @Test
    public void j55WhenStripeHasAnotherDefaultCardNothingIsChargedAndThatCardIsShown() {
        BuyActivity buyScreen = withCard(openBuyScreen()).get();
        // Another card, ending 4444, becomes the customer's default on Stripe while the screen
        // still shows 4242.
        newDefaultCardElsewhere(UserManager.currentUser().getStripeCustomer().getIdentifier());
        // Installed after the other default is set, so only the pay tap could record a charge.
        List<Map<String, String>> charges = chargesPaid();
        buyScreen.findViewById(R.id.pay_button).performClick();
        AppTestSupport.waitFor("the warning", () -> ShadowToast.getLatestToast() != null);
        // Paying sees the default differ from the shown card, warns, shows the Stripe default
        // instead and charges nothing.
        assertEquals(buyScreen.getString(R.string.buy_error_diff_cards), ShadowToast.getTextOfLatestToast());
        assertEquals("**** **** **** 4444", text(buyScreen, R.id.buy_textview_card_number));
        assertEquals(0, charges.size());
        assertFalse(buyScreen.isFinishing());
    }

    @Test
    public void j55WhenTheChargeIsPaidTheCourseIsBoughtAndUnlocked() {
        BuyActivity buyScreen = withCard(openBuyScreen()).get();
        List<Map<String, String>> charges = chargesPaid();
        buyScreen.findViewById(R.id.pay_button).performClick();
        // A paid charge ends the buy screen with RESULT_OK.
        AppTestSupport.waitFor("the purchase", buyScreen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(buyScreen).getResultCode());
        // 79 with the 5 % mark-up, rounded up, in cents.
        assertEquals("8300", charges.get(0).get("amount"));
        // Charges are made in euros.
        assertEquals("eur", charges.get(0).get("currency"));
        assertFalse(CourseManager.findCourseByID("5").isLocked());
        assertEquals("5", UserManager.currentUser().getPurchases().get(0).getIdentifier());
        // Back on the course's details, it starts instead of being bought.
        buyController.pause();
        detailsController.resume();
        assertEquals(buyScreen.getString(R.string.course_start), text(detailsController.get(), R.id.buyButtonCourse));
    }

    @Test
    public void j55WhenTheSubscriptionIsPaidItIsSetOnTheUser() {
        AppTestSupport.logIn();
        HomeActivity home = AppTestSupport.startAppUntil(HomeActivity.class);
        // "MON COMPTE" is the account tab's label.
        tap(home.getWindow().getDecorView(), "MON COMPTE");
        home.findViewById(R.id.buttonSubscribe).performClick();
        SubscribeActivity offers = AppTestSupport.next(SubscribeActivity.class);
        // The buy button next to the "Mensuel" offer opens the buy screen.
        near(offers.getWindow().getDecorView(), "Mensuel", R.id.subscription_buy_btn).performClick();
        // The buy screen is built from the intent the offers screen started.
        BuyActivity buyScreen = withCard(startedBuyScreen()).get();
        List<Map<String, String>> charges = chargesPaid();
        buyScreen.findViewById(R.id.pay_button).performClick();
        AppTestSupport.waitFor("the subscription", buyScreen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(buyScreen).getResultCode());
        // The monthly offer charges 2000 cents.
        assertEquals("2000", charges.get(0).get("amount"));
        assertTrue(UserManager.hasMonthlySubscription());
        // The paid subscription, with id 2, is set on the current user.
        assertEquals("2", UserManager.currentUser().getSubscription().getIdentifier());
    }
}
