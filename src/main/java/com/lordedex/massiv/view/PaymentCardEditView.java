/*
 * Shows one saved credit card inside a validating form card and lets the user make it the default
 * or remove it. The caller drives it through setCard, which fills the brand icon, last four digits
 * and tag image. setCard then rewires the default switch and the remove button to the listener and
 * callback it is given. The card has no fields to validate and no submit button, so the base class
 * gets an empty list and null. disableDefaultSwitch and resetDefaultSwitch let the caller change
 * the switch afterwards.
 */
package com.lordedex.massiv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import kotlin.jvm.functions.Function1;

import com.lordedex.api.impl.responses.CreditCard;
import com.lordedex.api.interfaces.Lordedex;
import com.toyotaconnected.share.R;

import app.config.CalendarDialogHelper;

import java.util.Collections;
import java.util.List;

/**
 * A view for displaying and editing a credit card.
 */
public class PaymentCardEditView extends ValidatingFormCardView {

    @BindView(R.id.payment_card_edit_icon)
    AppCompatImageView paymentCardEditIcon;
    @BindView(R.id.payment_card_edit_last_four)
    TextView paymentCardEditLastFour;
    @BindView(R.id.payment_card_edit_tag)
    AppCompatImageView paymentCardEditTag;
    @BindView(R.id.payment_card_edit_default_switch)
    SwitchCompat paymentCardEditDefaultSwitch;
    @BindView(R.id.payment_card_membership_text)
    TextView paymentCardMembershipText;
    @BindView(R.id.payment_card_edit_remove)
    DebouncingButton paymentCardRemove;

    public PaymentCardEditView(Context context) {
        super(context);
    }

    public PaymentCardEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns an empty list, so the base class has no input fields to validate on this card.
     */
    @Override
    protected List<? extends ValidatingView> getValidatingViews() {
        return Collections.emptyList();
    }

    /**
     * This card hands the base class no submit button.
     */
    @Override
    protected DebouncingButton getDebouncingButton() { return null; }

    @Override
    protected void setupViews() {
        // Annotated fields are bound before the base class's setupViews runs, so they are set by
        // the time it and setCard use them.
        ButterKnife.bind(this);
        super.setupViews();
    }

    /**
     * card must be non-null. Listeners are detached before the switch state is set and reattached
     * after, so setChecked inside setAsDefaultCardState fires neither the old nor the new
     * listener. Showing another card in this view therefore reports no toggle. Later, callback
     * receives the card's in-use flag each time remove is tapped.
     */
    public void setCard(CreditCard card, CompoundButton.OnCheckedChangeListener changeListener, Function1<Boolean, Void> callback) {
        paymentCardEditIcon.setImageResource(CalendarDialogHelper.CreditCardType.getCardIcon(card.getCardType()));
        paymentCardEditLastFour.setText(card.getLastFourDigits());
        paymentCardEditTag.setImageResource(CalendarDialogHelper.getCardTagIcon(card.getCardTag()));

        clearListeners();
        setAsDefaultCardState(card.getInUse());
        setDefaultCheckChangeListener(changeListener);
        setRemoveListener(card, callback);
        setMembershipInfoText(card.isMembership());
    }

    private void clearListeners() {
        paymentCardEditDefaultSwitch.setOnCheckedChangeListener(null);
        paymentCardRemove.setOnClickListener(null);
    }

    /**
     * A card in use is shown checked and made unclickable, so a tap cannot turn it off. A card not
     * in use is shown unchecked and stays clickable.
     */
    private void setAsDefaultCardState(boolean inUse) {
        paymentCardEditDefaultSwitch.setClickable(!inUse);
        paymentCardEditDefaultSwitch.setChecked(inUse);
    }

    private void setDefaultCheckChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        paymentCardEditDefaultSwitch.setOnCheckedChangeListener(listener);
    }

    /**
     * Visible only when memberships are enabled and the card is a membership card. For example,
     * enabled=true with isMembership=false gives GONE.
     */
    private void setMembershipInfoText(boolean isMembershipCard) {
        paymentCardMembershipText.setVisibility(isMembershipEnabled() && isMembershipCard
                ? VISIBLE : GONE);
    }

    /**
     * Read again on every call from the settings of Lordedex.Companion.getInstance(). Unlike
     * PaymentCardItemView, no exception is caught here.
     */
    private boolean isMembershipEnabled() {
        return Lordedex.Companion.getInstance().getSettings().getMembershipsEnabled();
    }

    /**
     * The lambda captures this card, so a tap reports the in-use flag of the card bound by the
     * latest setCard call.
     */
    private void setRemoveListener(CreditCard card, Function1<Boolean, Void> callback) {
        paymentCardRemove.setOnClickListener(view -> {
            invokeInUseCallback(callback, card, view);
        });
    }

    /**
     * Passes the card's current in-use flag to callback and ignores the Void result.
     */
    private static void invokeInUseCallback(Function1<Boolean, Void> callback, CreditCard card,
                                            View view) {
        callback.invoke(card.getInUse());
    }

    /**
     * Only blocks taps; the checked state is left as it is.
     */
    public void disableDefaultSwitch() {
        paymentCardEditDefaultSwitch.setClickable(false);
    }

    /**
     * The listener attached by setCard stays in place, so if the switch was checked, unchecking it
     * here calls that listener with false.
     */
    public void resetDefaultSwitch() {
        paymentCardEditDefaultSwitch.setClickable(true);
        paymentCardEditDefaultSwitch.setChecked(false);
    }
}
