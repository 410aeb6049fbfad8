/*
 * Drives the payments and promotions screen. An info panel lists payment cards and promo credits,
 * and two other panels add or edit a card; screenMode records which panel is showing. Forward
 * moves go through showAddCard or showEditCard. The ways back (back key, up button, a finished
 * add, delete or Braintree result) call showMode(screenMode), which resets the mode to INFO,
 * slides the panel back and reloads the cards. Card and balance data come from asynchronous
 * Lordedex calls whose callbacks check isAttached before touching views. onAttach must run before
 * onCreateView, because the view setup reads the policy objects built there.
 */
package com.lordedex.massiv.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lordedex.api.impl.responses.Credit;
import com.lordedex.api.impl.responses.CreditBalanceInfo;
import com.lordedex.api.impl.responses.CreditCard;
import com.lordedex.api.impl.responses.Customer;
import com.lordedex.api.impl.responses.Settings;
import com.lordedex.api.interfaces.Error;
import com.lordedex.api.interfaces.Request;
import com.lordedex.api.interfaces.Lordedex;
import com.lordedex.api.utils.error.exception.ServerException;
import com.lordedex.massiv.activity.ActivityHost;
import com.lordedex.massiv.activity.BraintreeBrowserSwitchActivity;
import com.lordedex.massiv.adapter.CreditBalanceAdapter;
import com.lordedex.massiv.adapter.PaymentCardAdapter;
import com.lordedex.massiv.bean.CreditCardInput;
import com.lordedex.massiv.view.ActionButtonsLayout;
import com.lordedex.massiv.view.ActionSheetFragment;
import com.lordedex.massiv.view.DebouncingButton;
import com.lordedex.massiv.view.PaymentCardEditView;
import com.lordedex.massiv.view.PaymentCardEntryView;
import com.lordedex.massiv.view.ValidatingEditText;
import com.lordedex.massiv.view.ValidatingFormCardView;
import com.lordedex.massiv.view.ValidatingView;
import com.toyotaconnected.share.R;

import app.config.AppConfig;
import app.config.AlertDialogHelper;
import app.config.Analytics2;
import app.config.ApiErrorMessageHelper;
import app.config.ApplicationHelper;
import app.config.CalendarDialogHelper;
import app.config.FragmentTransitions;
import app.config.Logger;
import app.config.ProfileModeManager;
import app.config.RegistrationFlowHelper;
import app.config.Toaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PaymentPromoFragment extends BaseFragment implements PaymentCardEntryView.PaymentCardViewSubmitListener {
    public static final String TAG = PaymentPromoFragment.class.getSimpleName();
    /**
     * Bundle keys for the visible panel's enum name and for the pending-submit flag, both read
     * back in onCreateView.
     */
    private static final String SCREEN_SHOWING = "com.toyotaconnected.share.PaymentPromoScreenShowing";
    private static final String SUBMIT_PROCESSING = "com.toyotaconnected.share.isSubmitCardProcessing";

    /**
     * Which panel is showing: INFO is the card and promo list, ADD the card entry form and EDIT
     * the card edit view. updateVisibility makes exactly one of them visible.
     */
    enum ScreenMode {
        INFO,
        ADD,
        EDIT
    }

    /**
     * Written to the saved state as the enum name and restored in onCreateView.
     */
    ScreenMode screenMode = ScreenMode.INFO;
    @BindView(R.id.payment_promo_view) View paymentPromoView;
    @BindView(R.id.add_payment_frame) View addPaymentFrame;
    @BindView(R.id.edit_payment_frame) View editPaymentFrame;
    @BindView(R.id.promo_current_balance) TextView promoCurrentBalance;
    @BindView(R.id.payment_card_view) PaymentCardEntryView paymentCardEntryView;
    @BindView(R.id.promo_code_entry) ValidatingEditText promoCodeEntry;
    @BindView(R.id.apply_promo_code_button) DebouncingButton applyPromoCodeButton;
    @BindView(R.id.promo_recycler_view) RecyclerView promoRecyclerView;
    @BindView(R.id.cardList) RecyclerView creditCardList;
    @BindView(R.id.add_card_button) DebouncingButton addCardButton;
    @BindView(R.id.promo_card_view)    FrameLayout PromoCardViewFrame;
    @BindView(R.id.promos_and_referrals_view)  FrameLayout promosAndReferralsView;
    @BindView(R.id.card_list_parent_view)  View cardListParentView;
    @BindView(R.id.b2b_card_list_parent_view) View b2bParentPaymentView;
    @BindView(R.id.tv_b2b_payment_info) TextView textViewB2bPaymentSubTitle;

    @BindView(R.id.payment_card_edit_view) PaymentCardEditView paymentCardEditView;
    @BindView(R.id.payment_billing_info)
    View paymentBillingInfo;

    private CreditBalanceAdapter promoAdapter;
    private PaymentCardAdapter cardAdapter;

    /**
     * Cached balance. While it is non-null, refreshPromoBalance makes no request; onPromoActivated
     * sets it back to null to force a reload.
     */
    private CreditBalanceInfo creditBalance = null;
    private RegistrationFlowHelper paymentPolicy;

    /**
     * True while a non-Braintree card add is running. onResume then skips reloading the cards, and
     * the value is saved across recreation.
     */
    private boolean submitInProgress = false;
    /**
     * Created in onViewCreated, so onSubmit and onActivityResult need the view to exist.
     */
    private CalendarDialogHelper cardHelper;
    /**
     * Last card list request, kept so that the next refresh can cancel it before clearing the
     * adapter.
     */
    private Request pendingCardsRequest;
    /**
     * Registered as a field initializer because the activity result API requires registration
     * before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> braintreeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onBraintreeResult);
    private ProfileModeManager paymentSettings;

    /**
     * Confirmation action of the remove card sheet; it leads to deleteCard.
     */
    Function1<CreditCard, Void> onDeleteCard =  creditCard -> deleteCard(creditCard);

    /**
     * Ties the apply button to validation of the promo code field. The instance is created in
     * setupListeners for the wiring done by setupViews and is not stored.
     */
    private class PromoCodeFormCard extends ValidatingFormCardView {
        /**
         * setupViews runs from the constructor and calls the two overrides below, so the bound
         * views must already exist.
         */
        public PromoCodeFormCard(Context context) {
            super(context);
            setupViews();
        }

        @Override
        protected DebouncingButton getDebouncingButton() {
            return applyPromoCodeButton;
        }

        @Override
        protected List<? extends ValidatingView> getValidatingViews() {
            return Collections.singletonList(promoCodeEntry);
        }
    }

    /**
     * Only turning the switch on sends a request. The switch is disabled while the request runs,
     * and a success needs no further step here.
     */
    private void onDefaultCardChanged(CreditCard card, CompoundButton compoundButton, boolean markDefault) {
        if(markDefault) {
            Analytics2.trackEvent(getString(R.string.payments_change_default_credit_card_selected),"button");
            paymentCardEditView.disableDefaultSwitch();
            Lordedex.Companion.getInstance().markPaymentCardInUse(card, error -> onDefaultError(error), () -> noOpResult());
        }
    }

    /**
     * Restores the switch and reports the error only while attached; otherwise the error is
     * dropped.
     */
    private Unit onDefaultError(Error error) {
        if(isAttached()) {
            // Reset the switch and report the error
            paymentCardEditView.resetDefaultSwitch();
            errorCallback.invoke(error);
        }
        return null;
    }

    private static Unit noOpResult() {
        return null;
    }

    /**
     * Called by the edit view's delete action, with whether the card is the default one. A default
     * card only gets a toast and is not removed from here; any other card opens the confirmation
     * sheet wired to onDeleteCard.
     */
    private Void onDefaultCardDeleteResult(CreditCard card, Boolean isDefault) {
        if(isDefault) {
            Toaster.showToast(getContext(), getString(R.string.payment_delete_default_error));
        }
        else {
            showRemoveCardSheet(card, onDeleteCard, getString(R.string.remove_card_confirm),getString(R.string.payments_remove_confirm_credit_card_selected));
        }
        return null;
    }


    /**
     * hit refresh endpoint if payment is possible.
     */
    private void refreshPaymentCards() {
        // In deferred payment mode without edit rights, onCreateView shows the business message
        // and never calls setupCardList, so cardAdapter is null and nothing may be loaded.
        if (paymentSettings.isDeferredPaymentEnabled() && !paymentPolicy.allowsPaymentEdits()) {
            return;
        }

        // The list is emptied and any earlier request cancelled before a new load, so
        // onPaymentCardsLoaded fills an empty adapter.
        cardAdapter.clearItems(false);
        // if request exists - cancel it
        if (pendingCardsRequest != null) {
            pendingCardsRequest.cancel(true);
        }
        // With no logged in customer, the list stays empty and no progress is shown.
        if (Lordedex.Companion.getInstance().isCustomerLoggedIn()) {
            showProgress(R.string.loading_message);
            pendingCardsRequest = Lordedex.Companion.getInstance().getPaymentCards(false, cardsErrorCallback, this::onPaymentCardsLoaded);
        }
    }

    private void refreshPromoBalance() {
        // Fetches only when nothing is cached; onCreditBalanceLoaded fills the cache.
        if(creditBalance == null) {
            promoAdapter.clearItems(false);
            showProgress(R.string.loading_message);
            Lordedex.Companion.getInstance().getPromoCreditBalanceInfo(errorCallback, this::onCreditBalanceLoaded);
        }
    }

    public static PaymentPromoFragment newInstance() {
        return new PaymentPromoFragment();
    }

    /**
     * On success, onPromoActivated clears the field and reloads the balance; on failure,
     * onPromoError shows a message.
     */
    private void applyPromoCode(String promoCode) {
        showProgress(R.string.loading_message);
        Lordedex.Companion.getInstance().activatePromoCode(promoCode, error -> onPromoError(error), () -> onPromoActivated(promoCode));
    }

    /**
     * Takes the mode being left, not the one to show. screenMode becomes INFO first, then the ADD
     * or EDIT frame slides back to the info view; for example, showMode(ADD) from the add form
     * returns to the list. The secure flag added on entering ADD or EDIT is cleared, and the cards
     * are reloaded.
     */
    private void showMode(ScreenMode mode) {
        screenMode = ScreenMode.INFO;

        if(AppConfig.INSTANCE.isSecureWindowEnabled()) {
            getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setTitle(R.string.menu_payments_promos);
        switch (mode) {
            case ADD:
                if(paymentPromoView != null && addPaymentFrame != null) {
                    FragmentTransitions.INSTANCE.transitionBack(getContext(), paymentPromoView, addPaymentFrame);
                }
                break;
            case EDIT:
                if(paymentPromoView != null && editPaymentFrame != null) {
                    FragmentTransitions.INSTANCE.transitionBack(getContext(), paymentPromoView, editPaymentFrame);
                }
                break;
            case INFO:
            default:
                break;
        }
        refreshPaymentCards();
    }

    /**
     * Called only when cards may be shown, so the business message view is hidden in favour of the
     * list.
     */
    private void setupCardList() {
        //When Deferred payment enabled hide the credit card list
        // and display tv_b2b_payment_info message at cardListParentView place
        b2bParentPaymentView.setVisibility(View.GONE);
        cardListParentView.setVisibility(View.VISIBLE);
        cardAdapter = new PaymentCardAdapter(this::onCardSelected);
        creditCardList.setAdapter(cardAdapter);
        // Both scroll directions are turned off, so the card list never scrolls by itself.
        creditCardList.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
    }

    /**
     * Set as the key listener in onResume. Only the release of the back key on the ADD or EDIT
     * panel is consumed, returning to INFO; everything else passes on, including back on INFO.
     */
    private boolean onBackKey(View view, int key, KeyEvent keyEvent) {
        if(screenMode != ScreenMode.INFO && keyEvent.getAction() == KeyEvent.ACTION_UP && key == KeyEvent.KEYCODE_BACK) {
            showMode(screenMode);
            return true;
        }
        return false;
    }

    private void setupListeners() {
        applyPromoCodeButton.setOnClickListener(this::onApplyClick);
        // Created only for the wiring its constructor does. It reads the bound views, so this must
        // run after ButterKnife.bind.
        new PromoCodeFormCard(getContext());
        // In single card mode the entry form hides its optional fields.
        if(!supportsMultipleCards()) {
            paymentCardEntryView.hideOptionalFields();
        }
        paymentCardEntryView.setSubmitButtonAnalytic(getString(R.string.payments_submit_credit_card_selected));
        paymentCardEntryView.setSubmitButtonListener(this);

        addCardButton.setAnalytic(getString(R.string.payments_add_credit_card_selected));
        addCardButton.setOnClickListener(this::onAddCardClick);
    }

    /**
     * Sets the initial panel directly, without a transition, after screenMode has been restored at
     * view creation; later changes go through FragmentTransitions.
     */
    private void updateVisibility() {
        int promoVisibility = View.GONE;
        int addCardVisibility = View.GONE;
        int editCardVisibility = View.GONE;
        switch(screenMode) {
            case ADD:
                addCardVisibility = View.VISIBLE;
                break;
            case EDIT:
                editCardVisibility = View.VISIBLE;
                break;
            case INFO:
            default:
                promoVisibility = View.VISIBLE;
                break;
        }
        paymentPromoView.setVisibility(promoVisibility);
        addPaymentFrame.setVisibility(addCardVisibility);
        editPaymentFrame.setVisibility(editCardVisibility);
    }

    private void setupPromoList() {
        promoAdapter = new CreditBalanceAdapter();
        promoRecyclerView.setAdapter(promoAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        promoRecyclerView.setLayoutManager(linearLayoutManager);
        // Nested scrolling is off, so the promo list does not scroll separately inside its parent.
        promoRecyclerView.setNestedScrollingEnabled(false);
        promoRecyclerView.setHasFixedSize(true);
    }

    /**
     * Entering ADD: the window gets FLAG_SECURE when AppConfig enables it, and the form is
     * cleared. For a logged in customer, the form is then prefilled with the customer's details
     * and the country code from the settings.
     */
    private void showAddCard() {
        screenMode = ScreenMode.ADD;
        if(AppConfig.INSTANCE.isSecureWindowEnabled()) {
            getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setTitle(R.string.payment_add_card);
        paymentCardEntryView.clearFields();
        if(paymentPromoView != null && addPaymentFrame != null) {
            FragmentTransitions.INSTANCE.transitionForward(getContext(), paymentPromoView, addPaymentFrame);
        }
        // Both checks are needed: a customer object must exist and the customer must be logged in.
        if(Lordedex.Companion.getInstance().getLoggedInCustomer() != null && Lordedex.Companion.getInstance().isCustomerLoggedIn()) {
            Customer customer = Lordedex.Companion.getInstance().getLoggedInCustomer();
            String countryCode = Lordedex.Companion.getInstance().getSettings().getCountryCode();
            paymentCardEntryView.fillCustomerDetails(customer, countryCode);
        }
    }

    /**
     * The sheet's main button passes the card to removeCardCallback. A second, separately styled
     * keep card button only dismisses the sheet, so declining leaves the card untouched.
     */
    private void showRemoveCardSheet(CreditCard creditCard, Function1<CreditCard, Void> removeCardCallback , String confirmationTitle, String subTitle) {
        ActionSheetFragment actionSheet = ActionSheetFragment.Companion.create(R.drawable.bottom_sheet_cancel_button_background, R.color.bottom_sheet_cancel_text_color,
                confirmationTitle, null, null,
                getString(R.string.remove_card), subTitle,
                () -> removeCardCallback.invoke(creditCard), null, null, null, null, R.drawable.bottom_sheet_button_background_primary_color,
                true);
        List<Button> buttonList = new ArrayList<>();
        DebouncingButton keepCardButton = new DebouncingButton(getContext());
        keepCardButton.setText(R.string.keep_card);
        ActionButtonsLayout.Companion.styleButtons(getContext(), Collections.singletonList(keepCardButton),
                R.drawable.bottom_sheet_button_background_primary_color);
        keepCardButton.setOnClickListener(v -> dismissSheet(actionSheet, v));
        keepCardButton.setId(R.id.button_payment_edit_keep_card);
        buttonList.add(keepCardButton);
        actionSheet.setButtons(buttonList);
        // Shown through the host activity's fragment manager, without a tag.
        actionSheet.show(getHostActivity().getSupportFragmentManager(), null);

    }

    private static void dismissSheet(ActionSheetFragment actionSheet, View v) {
        if (actionSheet != null) {
            actionSheet.dismiss();
        }
    }

    private void showPromoMessage(String message) {
        AlertDialogHelper.create(getContext(), "", message, getString(R.string.promo_success_done)).show();
    }

    /**
     * Entering EDIT. The switch listener and delete callback built here capture this card, so both
     * act on it.
     */
    private void showEditCard(CreditCard creditCard) {
        screenMode = ScreenMode.EDIT;
        CompoundButton.OnCheckedChangeListener checkedChangeListener  = (compoundButton, markDefault) -> onDefaultCardChanged(creditCard, compoundButton, markDefault);
        Function1<Boolean, Void> deleteCreditCardCallback = updatedDefault -> onDefaultCardDeleteResult(creditCard,updatedDefault);
        paymentCardEditView.setCard(creditCard, checkedChangeListener, deleteCreditCardCallback);
        if(AppConfig.INSTANCE.isSecureWindowEnabled()) {
            getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setTitle(R.string.payment_edit_card);
        if(paymentPromoView != null && editPaymentFrame != null) {
            FragmentTransitions.INSTANCE.transitionForward(getContext(), paymentPromoView, editPaymentFrame);
        }

    }

    /**
     * Read from the server settings on each call. It decides whether a tap edits or opens the add
     * form, and whether the entry form shows optional fields.
     */
    private boolean supportsMultipleCards() {
        return Lordedex.Companion.getInstance().getSettings().getSupportForMultiplePaymentCards();
    }

    /**
     * Ignored once detached. An empty list with edit rights shows an alert and adds nothing. In
     * single-card mode getDefaultCard picks the card in use from a mutable copy, and only that card is listed
     * next to the add button.
     */
    private Unit onPaymentCardsLoaded(List<CreditCard> creditCards) {
        if(!isAttached()) {
            return null;
        }
        hideProgress();

        if(creditCards.isEmpty() && paymentPolicy.allowsPaymentEdits()) {
            AlertDialogHelper.create(getContext(), getString(R.string.no_credit_card_in_use), "", getString(R.string.ok)).show();
        }
        else {
            if(supportsMultipleCards()) {
                cardAdapter.addItems(Collections.unmodifiableList(creditCards), false);
            }
            else {
                CreditCard firstCard = CalendarDialogHelper.getDefaultCard(new ArrayList<>(creditCards));
                addCardButton.setVisibility(View.VISIBLE);
                cardAdapter.addItems(Collections.singletonList(firstCard), false);
            }
        }
        return null;
    }

    /**
     * Caches the result even when detached, so a later refreshPromoBalance reuses it. A null
     * result is cached as null and is therefore fetched again next time.
     */
    private Unit onCreditBalanceLoaded(CreditBalanceInfo creditBalanceInfo) {
        creditBalance = creditBalanceInfo;
        if(!isAttached()) {
            return null;
        }
        hideProgress();
        if(creditBalanceInfo != null) {
            List<Credit> credits = creditBalanceInfo.getCredits();
            List<Credit> nonExpiringCredits = new ArrayList<>();
            Date now = new Date();
            // Keeps credits whose expiry is now or later and drops those already past. For
            // example, a credit that expired an hour ago is not listed, while the balance text
            // still comes from the server's usable amount.
            for(Credit credit : credits) {
                if (!credit.getExpiresAt().before(now)) {
                    nonExpiringCredits.add(credit);
                }
            }

            promoCurrentBalance.setText(creditBalanceInfo.getUsableBalanceAmountString());
            promoAdapter.addItems(nonExpiringCredits, false);
        }
        return null;
    }

    /**
     * Only RESULT_OK returns to the list and reloads the cards; a cancelled browser flow leaves
     * the add form open.
     */
    private void onBraintreeResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            showMode(screenMode);
        }
    }

    /**
     * Called from the sheet's remove button. On success, onCardDeletedRefresh goes back to INFO
     * and reloads the list; errors go to errorCallback.
     */
    private Void deleteCard(CreditCard card) {
        showProgress(R.string.loading_message);
        Lordedex.Companion.getInstance().deletePaymentCard(card, errorCallback, () -> onCardDeletedRefresh());
        return null;
    }

    private Unit onCardDeletedRefresh() {
        if(!isAttached()) {
            return null;
        }
        showMode(screenMode);
        return null;
    }

    /**
     * A ServerException with a message is turned into text by ApiErrorMessageHelper; any other
     * failure shows the generic invalid code message.
     */
    private Unit onPromoError(Error error) {
        if(!isAttached()) {
            return null;
        }
        hideProgress();
        Throwable exception = error.getThrowable();
        if(exception instanceof ServerException && exception.getMessage() != null) {
            showPromoMessage(ApiErrorMessageHelper.getMessage((ServerException) exception, getContext()));
        }
        else {
            showPromoMessage(getString(R.string.promo_invalid));
        }
        return null;
    }

    /**
     * The cached balance is dropped whether or not the fragment is attached, and
     * refreshPromoBalance then requests it again.
     */
    private Unit onPromoActivated(String promoCode) {
        if(isAttached()) {
            hideProgress();
            promoCodeEntry.clear();
            showPromoMessage(getString(R.string.promo_success, promoCode));
        }
        if(creditBalance != null) {
            // Invalidate the credit balance if we had a balance we have already read in
            creditBalance = null;
        }
        refreshPromoBalance();
        return Unit.INSTANCE;
    }

    /**
     * With multiple cards, a tap opens the edit panel for that card; in single card mode, a tap
     * opens the add form instead.
     */
    private Unit onCardSelected(CreditCard card) {
        if(supportsMultipleCards()) {
            Analytics2.trackEvent(getString(R.string.payments_edit_credit_card_selected), "button");
            showEditCard(card);
        }
        else {
            Analytics2.trackEvent(getString(R.string.payments_add_credit_card_selected), "button");
            showAddCard();
        }
        return null;
    }

    private void onApplyClick(View view) {
        applyPromoCode(promoCodeEntry.getText());
    }

    private void onAddCardClick(View view) {
        // With no card listed yet, the form's default switch is locked before the form opens.
        if(cardAdapter.getItemCount() == 0) {
            paymentCardEntryView.lockDefaultSwitch();
        }
        showAddCard();
    }

    /**
     * Lets other code mark a submission as running, which suppresses the card reload in onResume.
     */
    public void setSubmitProcessing(boolean isSubmitting) {
        this.submitInProgress = isSubmitting;
    }

    /**
     * Braintree goes through a separate activity and returns via onBraintreeResult. Other
     * providers go through cardHelper.addCard, and the flag is set so that onResume does not
     * reload the cards while the add runs.
     */
    @Override
    public void onSubmit(CreditCardInput data) {
        if(Lordedex.Companion.getInstance().getSettings().getPaymentProvider() == Settings.PaymentProvider.BRAINTREE) {
            braintreeLauncher.launch(BraintreeBrowserSwitchActivity.createIntent(getContext(), data));
        }
        else
        {
            showProgress(R.string.progress_message_adding_card);
            submitInProgress = true;
            // Both outcomes clear the flag even when detached; only success returns to INFO.
            cardHelper.addCard(this, getHostActivity(), data, new ActivityHost.SubmitListener() {
                @Override
                public void onFailure() {
                    submitInProgress = false;
                    if (isAttached()) {
                        hideProgress();
                    }
                }

                @Override
                public void onSuccess() {
                    submitInProgress = false;
                    if (isAttached()) {
                        hideProgress();
                        showMode(screenMode);
                    }
                }
            });

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to cardHelper, whatever the request code.
        cardHelper.handleResult(requireActivity(), resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        paymentSettings = new ProfileModeManager(ApplicationHelper.getInstance(context), Lordedex.Companion.getInstance());
        paymentPolicy = RegistrationFlowHelper.getInstance(Lordedex.Companion.getInstance(), paymentSettings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("onCreateView " + this.getClass().getSimpleName());
        View v = inflater.inflate(R.layout.fragment_payment_promo, container, false);
        unbinder = ButterKnife.bind(this, v);

        // Without the promo entry card, the promos and referrals view is placed directly below the
        // billing info.
        if (!AppConfig.INSTANCE.getShouldShowEnterPromoCards()) {
            PromoCardViewFrame.setVisibility(View.GONE);
            RelativeLayout.LayoutParams promosAndReferralParams = (RelativeLayout.LayoutParams) promosAndReferralsView.getLayoutParams();
            promosAndReferralParams.addRule(RelativeLayout.BELOW, R.id.payment_billing_info);
        }


        if(savedInstanceState != null) {
            String screenShowing = savedInstanceState.getString(SCREEN_SHOWING);
            if(screenShowing != null) {
                // valueOf throws for any name outside the enum; this class writes the key with the
                // enum name in onSaveInstanceState.
                screenMode = ScreenMode.valueOf(screenShowing);
                // The edited card is not kept across recreation, so the edit screen falls back to INFO.
                if(screenMode == ScreenMode.EDIT) {
                    screenMode = ScreenMode.INFO;
                }
            }
            submitInProgress = savedInstanceState.getBoolean(SUBMIT_PROCESSING, false);
        }

        // Deferred payment without edit rights shows a message naming the customer's business
        // instead of the card list, with the name filled into both placeholders.
        if (paymentSettings.isDeferredPaymentEnabled() && !paymentPolicy.allowsPaymentEdits()) {
            Customer customer = Lordedex.Companion.getInstance().getLoggedInCustomer();
            cardListParentView.setVisibility(View.GONE);
            b2bParentPaymentView.setVisibility(View.VISIBLE);
            textViewB2bPaymentSubTitle.setText(String.format(getString(R.string.b2b_payments_placeholder_string, customer.getBusinessEntity().getName(), customer.getBusinessEntity().getName())));

        } else {
            setupCardList();
        }

        setupPromoList();
        // Runs after the restore, so a recreated fragment opens on the saved panel, for example
        // ADD.
        updateVisibility();
        setupListeners();

        setHasOptionsMenu(true);
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button returns from ADD or EDIT to INFO; on INFO it is left to the base class.
        if(screenMode != ScreenMode.INFO) {
            if (item.getItemId() == android.R.id.home) {
                showMode(screenMode);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        setTitle(R.string.menu_payments_promos);
        super.onResume();
        // Skipped while a card add is running, so the list is not cleared under it. The balance
        // reload below makes no request when a balance is cached.
        if(!submitInProgress) {
            refreshPaymentCards();
        }
        refreshPromoBalance();
        // The root view must be focusable and focused to receive the key events that onBackKey
        // handles.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> PaymentPromoFragment.this.onBackKey(v, keyCode, event));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The enum's toString gives its name here, which ScreenMode.valueOf reads back.
        outState.putString(SCREEN_SHOWING, screenMode.toString());
        outState.putBoolean(SUBMIT_PROCESSING, submitInProgress);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new helper is made each time the view is created.
        cardHelper = new CalendarDialogHelper();
    }
}
