/*
 * Collects a card number, expiry and CVC, and saves the card to the user's Stripe customer. As the
 * user types, the save button is enabled only while all the field checks pass, and focus moves
 * between the fields as each one fills or empties. On save, the card is turned into a Stripe
 * token. If the user already has a customer ID, the card is attached to that customer and made the
 * default. Otherwise a new customer is created and its ID is written to Firebase Realtime Database
 * after an anonymous sign-in. One loading dialog is shared by every path: it is shown before the
 * network work starts and closed by each result.
 */
package com.elvavia.android2.UI.Activities.Payment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavia.android2.Business.Managers.Stripe.StripeManager;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Business.Network.JSONParser;
import com.elvavia.android2.Business.Network.StripeHTTPClient;
import com.elvavia.android2.Model.Stripe.StripeCustomer;
import com.elvavia.android2.Model.User;
import com.elvavia.android2.R;
import com.elvavia.android2.Utils.DialogUtils;
import com.elvavia.android2.Utils.ScreenUtils;
import com.elvavia.android2.Utils.TagUtils;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.util.CardUtils;
import com.stripe.android.util.DateUtils;
import com.stripe.android.util.StripeTextUtils;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class AddCardActivity extends AppCompatActivity {

    /**
     * The bound views are injected by ButterKnife.bind in onCreate, so they are null until then,
     * and every method here that touches them depends on that call having run.
     */
    @BindView(R.id.add_card_number)
    CustomCardNumberEditText addCardNumber;

    @BindView(R.id.add_card_cvc)
    CustomStripeEditText addCardCvc;

    @BindView(R.id.add_card_expiration_date)
    CustomExpiryDateEditText addCardExpirationDate;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.add_card_save_btn)
    Button addCardSaveBtn;

    /**
     * These three streams are created in manageEditTexts and only used there. combineLatest emits
     * nothing until each of them has emitted at least once.
     */
    private Observable<TextViewTextChangeEvent> cardNumberChangeObservable;
    private Observable<TextViewTextChangeEvent> expirationChangeObservable;
    private Observable<TextViewTextChangeEvent> cvcChangeObservable;

    /**
     * Assigned only in updateCustomerIDToFirebase, right before the anonymous sign-in.
     */
    private FirebaseAuth mAuth;
    /**
     * Set only once sign-in succeeds for a connected user with an identifier; it points at that
     * user's node under stripe_customers.
     */
    private DatabaseReference userCustomerRef;

    /**
     * Created lazily on the first displayLoader call and then reused, so hideLoader has to
     * tolerate null when no save has been attempted.
     */
    private MaterialDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        // Binding must come before the toolbar setup, manageEditTexts and handleNextFocus, which
        // all use the bound views.
        ButterKnife.bind(this);

        ScreenUtils.handleScreenOrientation(this);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar. A tap on the up arrow arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Run before any typing so that the save button starts out disabled.
        manageEditTexts();

        // Opens the soft keyboard as soon as the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Handle next focus when typing
        handleNextFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adds a breadcrumb to Crashlytics crash reports each time the screen comes to the front.
        Crashlytics.log("[" + this.getLocalClassName() + "] onResume");
    }

    //================================
    // INNER METHODS
    //================================

    private void handleNextFocus() {

        // Jumps to the expiry field at exactly 19 characters. That fits 16 digits plus three
        // separators, as in 4242 4242 4242 4242; a formatted number of any other length does not
        // move focus.
        addCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 19) {
                    addCardExpirationDate.requestFocus();
                }
            }
        });

        // Five characters fits MM/YY, so a complete expiry moves on to the CVC. Clearing the field
        // moves back to the card number, which lets repeated backspaces walk back through the
        // fields.
        addCardExpirationDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 5) {
                    addCardCvc.requestFocus();
                }

                if (s.length() == 0) {
                    addCardNumber.requestFocus();
                }
            }
        });

        // The CVC is the last field, so it only has a backward jump: once it is emptied, focus
        // returns to the expiry field.
        addCardCvc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    addCardExpirationDate.requestFocus();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        // The toolbar's up arrow just closes the screen; every other item is left to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    //================================
    // INTERACTION
    //================================

    @OnClick(R.id.add_card_save_btn)
    public void onClick() {
        // Builds a Stripe Card from the three fields and continues only if Card.validateCard
        // accepts it; if not, nothing happens and no message is shown. Spaces and hyphens are
        // removed so that only digits reach Stripe.
        final String cardNumber = StripeTextUtils.removeSpacesAndHyphens(addCardNumber.getText().toString());

        // getValidDateFields returns month at index 0 and year at index 1.
        int[] tab = addCardExpirationDate.getValidDateFields();
        final int cardExpMonth = tab[0];
        final int cardExpYear = tab[1];
        final String cardCVC = addCardCvc.getText().toString();

        Card cardToSave = new Card(
                cardNumber,
                cardExpMonth,
                cardExpYear,
                cardCVC);

        if (cardToSave.validateCard()) {

            // Shown before the asynchronous work starts; the token error callback, the login check
            // and both customer chains each end in hideLoader.
            displayLoader();

            Stripe stripe = null;
            try {
                stripe = new Stripe(this, StripeHTTPClient.STRIPE_PUBLISHABLE_KEY);
                // Tokenisation is asynchronous, and its result arrives in the callback below. Only
                // the token ID, never the raw card, is sent to the customer endpoints.
                stripe.createToken(
                        cardToSave,
                        new TokenCallback() {
                            @Override
                            public void onSuccess(Token token) {

                                User user = UserManager.currentUser();
                                // Creating a customer needs the email, so both paths run only for
                                // a current user with an email; otherwise the loader closes with a message.
                                if (user != null && user.getEmail() != null) {
                                    final StripeCustomer stripeCustomer = user.getStripeCustomer();
                                    // An existing Stripe identifier selects the attach-card path;
                                    // otherwise a new customer is created with the token.
                                    boolean hasStripeIdentifier = (stripeCustomer != null && stripeCustomer.getIdentifier() != null);

                                    if (hasStripeIdentifier) {

                                        final String customerID = stripeCustomer.getIdentifier();

                                        // Each step feeds the next: create the card with the
                                        // token, parse the reply, take out the card ID, set that
                                        // card as the default, then parse the customer. onNext
                                        // ignores the result. Completion closes the loader and
                                        // finishes the screen. Any step that fails goes to
                                        // onError, which shows the message and keeps the screen
                                        // open so the user can try again.
                                        StripeManager.createCardForCustomer(token.getId(), customerID)
                                                .flatMap(jsonString -> JSONParser.create(jsonString))
                                                .flatMap(userJson -> StripeManager.parseJSONStripeCard(userJson))
                                                .flatMap(cardID -> StripeManager.setDefaultCardToCustomer(cardID, customerID))
                                                .flatMap(jsonString -> JSONParser.create(jsonString))
                                                .flatMap(userJson -> StripeManager.parseJSONStripeCustomer(userJson))
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(
                                                        new Observer<String>() {
                                                            @Override
                                                            public void onCompleted() {
                                                                hideLoader(null);
                                                                finish();
                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {
                                                                hideLoader(e.getMessage());
                                                            }

                                                            @Override
                                                            public void onNext(String s) {

                                                            }
                                                        }
                                                );
                                    } else {

                                        // The parsed customer ID arrives in onNext, which starts
                                        // the Firebase write before onCompleted finishes the
                                        // screen.
                                        StripeManager.createCustomer(token.getId(), user.getEmail())
                                                .flatMap(jsonString -> JSONParser.create(jsonString))
                                                .flatMap(userJson -> StripeManager.parseJSONStripeCustomer(userJson))
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(
                                                        new Observer<String>() {
                                                            @Override
                                                            public void onCompleted() {
                                                                hideLoader(null);
                                                                finish();
                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {
                                                                hideLoader(e.getMessage());
                                                            }

                                                            @Override
                                                            public void onNext(String customerID) {
                                                                updateCustomerIDToFirebase(customerID);
                                                            }
                                                        }
                                                );
                                    }
                                } else {
                                    hideLoader(getString(R.string.login_required_message));
                                }
                            }

                            // Failures from Stripe tokenisation land here, and the loader closes
                            // with Stripe's localized message.
                            public void onError(Exception error) {
                                // Show localized error message
                                hideLoader(error.getLocalizedMessage());
                            }
                        }
                );
            } catch (AuthenticationException authExc) {
                authExc.printStackTrace();
            }
        }
    }

    //================================
    // INNER METHODS
    //================================

    private void manageEditTexts() {

        // Built from each field's text changes; RxBinding also emits the current text when
        // subscribed, so the button state is worked out once straight away.
        cardNumberChangeObservable = RxTextView.textChangeEvents(addCardNumber);
        cvcChangeObservable = RxTextView.textChangeEvents(addCardCvc);
        expirationChangeObservable = RxTextView.textChangeEvents(addCardExpirationDate);

        // An alpha of 128 out of 255 draws the disabled button at half opacity.
        addCardSaveBtn.setEnabled(false);
        addCardSaveBtn.getBackground().setAlpha(128);

        Observable.combineLatest(
                cardNumberChangeObservable,
                cvcChangeObservable,
                expirationChangeObservable,
                (cardNumberObservable, cvcObservable, expirationObservable) -> {
                    String expiryDate = expirationObservable.text().toString();
                    // The length check counts formatted characters, separators included; the
                    // digits-only number is checked separately below.
                    boolean cardLengthCheck = cardNumberObservable.text().length() > 15;
                    // As Card.validateCard: American Express cards take a 4-digit CVC, others 3 digits.
                    boolean cvcLengthCheck = cvcObservable.text().length() == (CardUtils.isAmericanExpress(cardNumberObservable.text().toString()) ? 4 : 3);
                    // Exactly five characters, the MM/YY shape, is required before the expiry date
                    // is even parsed.
                    boolean expirationCheck = expiryDate.length() == 5;
                    boolean isCardValid = CardUtils.isValidCardNumber(StripeTextUtils.removeSpacesAndHyphens(cardNumberObservable.text().toString()));
                    // True only when isDateValid accepts the entered expiry.
                    boolean isYearPassed = isDateValid(expiryDate);
                    return cardLengthCheck && cvcLengthCheck && expirationCheck && isCardValid && isYearPassed;
                }).subscribe(aBoolean -> {
            // Full opacity (255) when every check passes, half (128) otherwise, matching the
            // starting state.
            addCardSaveBtn.setEnabled(aBoolean);
            int alpha = aBoolean ? 255 : 128;
            addCardSaveBtn.getBackground().setAlpha(alpha);
        });

    }

    /**
     * Checks to see if the input date is a valid date.
     *
     * @return {@code true} if the input date is valid, {@code false} otherwise.
     */
    public boolean isDateValid(String expiry) {
        // Removes the slash, splits the digits into month and two-digit year, widens the year to
        // four digits and asks Stripe's DateUtils whether that month and year are still valid. For
        // example, "MM/YY" becomes "MMYY" and then "MM" and "YY". A part that is not numeric
        // throws NumberFormatException, and the method returns false.
        int[] monthYearPair = new int[2];
        String rawNumericInput = expiry.replaceAll("/", "");
        String[] dateFields = DateUtils.separateDateStringParts(rawNumericInput);
        boolean isValid = false;
        try {
            monthYearPair[0] = Integer.parseInt(dateFields[0]);
            monthYearPair[1] = DateUtils.convertTwoDigitYearToFour(Integer.parseInt(dateFields[1]));
            isValid = DateUtils.isExpiryDataValid(monthYearPair[0], monthYearPair[1]);
        } catch (NumberFormatException ignored) {
        }

        return isValid;
    }

    /**
     * Creates the dialog only once, so repeated saves show the same instance.
     */
    private void displayLoader() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.commonLoadingDialog(this, R.string.create_card_loader);
        }
        loadingDialog.show();
    }

    /**
     * A null or empty message means success: the loader is only dismissed. Any other message is
     * logged and passed to DialogUtils.displayErrorIfNeeded with Toast.LENGTH_LONG.
     */
    final void hideLoader(final String errorMessage) {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (errorMessage != null && !errorMessage.isEmpty()) {
            Log.d(TagUtils.tag(this), errorMessage);
            DialogUtils.displayErrorIfNeeded(this, errorMessage, Toast.LENGTH_LONG);
        }
    }

    final void updateCustomerIDToFirebase(final String customerID) {
        // The ID is written only after an anonymous Firebase sign-in completes.
        mAuth = FirebaseAuth.getInstance();
        // Not bound to this activity, which finishes before the sign-in completes: a bound
        // listener would be removed when it stops, and the customer ID never stored.
        mAuth.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                Log.d(TagUtils.tag(this), "signInAnonymously:onComplete:" + task.isSuccessful());

                // If sign in fails, display a message to the user.
                if (!task.isSuccessful()) {
                    // The dialog was created by displayLoader before the save began, so it is
                    // non-null here.
                    loadingDialog.dismiss();
                    Log.w(TagUtils.tag(this), "signInAnonymously", task.getException());
                    hideLoader("Auth failed");
                } else {

                    // Without a connected user, or a user without an identifier, there is nowhere
                    // to store the ID, so the loader just closes.
                    if (!UserManager.isUserConnected()) {
                        // SIMPLE CLOSE
                        hideLoader(null);
                    } else {
                        User user = UserManager.currentUser();

                        if (user.getIdentifier() == null) {
                            // SIMPLE CLOSE
                            hideLoader(null);
                        } else {

                            // Writes the customer ID under stripe_customers at the user's
                            // identifier. setValue runs asynchronously and its outcome is not
                            // awaited; on this path the loader is closed by the customer chain's
                            // onCompleted.
                            FirebaseDatabase database = FirebaseDatabase.getInstance();
                            userCustomerRef = database.getReference("stripe_customers").child(user.getIdentifier());
                            userCustomerRef.setValue(customerID);
                        }
                    }
                }
            }
        });
    }
}
