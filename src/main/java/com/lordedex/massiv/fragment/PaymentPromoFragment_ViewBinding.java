/*
 * Binds the views of PaymentPromoFragment's layout to its fields and clears them again.
 * ButterKnife.bind(this, v) in onCreateView builds this class, and its constructor looks up each
 * id in the inflated view and assigns it. The fragment keeps the result as its unbinder, so that
 * unbind can later drop every view reference.
 */
package com.lordedex.massiv.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lordedex.massiv.view.DebouncingButton;
import com.lordedex.massiv.view.PaymentCardEditView;
import com.lordedex.massiv.view.PaymentCardEntryView;
import com.lordedex.massiv.view.ValidatingEditText;
import com.toyotaconnected.share.R;

public class PaymentPromoFragment_ViewBinding implements Unbinder {
  private PaymentPromoFragment target;

  /**
   * Each lookup fails with the quoted field description when the id is missing from the layout,
   * and the typed lookups also check the view's class. All fields are set before onCreateView goes
   * on to use them.
   */
  public PaymentPromoFragment_ViewBinding(PaymentPromoFragment target, View source) {
    this.target = target;

    target.paymentPromoView = Utils.findRequiredView(source, R.id.payment_promo_view, "field 'paymentPromoView'");
    target.paymentBillingInfo = Utils.findRequiredView(source, R.id.payment_billing_info, "field 'paymentBillingInfo'");
    target.addPaymentFrame = Utils.findRequiredView(source, R.id.add_payment_frame, "field 'addPaymentFrame'");
    target.editPaymentFrame = Utils.findRequiredView(source, R.id.edit_payment_frame, "field 'editPaymentFrame'");
    target.promoCurrentBalance = Utils.findRequiredViewAsType(source, R.id.promo_current_balance, "field 'promoCurrentBalance'", TextView.class);
    target.paymentCardEntryView = Utils.findRequiredViewAsType(source, R.id.payment_card_view, "field 'paymentCardEntryView'", PaymentCardEntryView.class);
    target.promoCodeEntry = Utils.findRequiredViewAsType(source, R.id.promo_code_entry, "field 'promoCodeEntry'", ValidatingEditText.class);
    target.applyPromoCodeButton = Utils.findRequiredViewAsType(source, R.id.apply_promo_code_button, "field 'applyPromoCodeButton'", DebouncingButton.class);
    target.promoRecyclerView = Utils.findRequiredViewAsType(source, R.id.promo_recycler_view, "field 'promoRecyclerView'", RecyclerView.class);
    target.creditCardList = Utils.findRequiredViewAsType(source, R.id.cardList, "field 'creditCardList'", RecyclerView.class);
    target.addCardButton = Utils.findRequiredViewAsType(source, R.id.add_card_button, "field 'addCardButton'", DebouncingButton.class);
    target.PromoCardViewFrame = Utils.findRequiredViewAsType(source, R.id.promo_card_view, "field 'PromoCardViewFrame'", FrameLayout.class);
    target.promosAndReferralsView = Utils.findRequiredViewAsType(source, R.id.promos_and_referrals_view, "field 'promosAndReferralsView'", FrameLayout.class);
    target.cardListParentView = Utils.findRequiredView(source, R.id.card_list_parent_view, "field 'cardListParentView'");
    target.b2bParentPaymentView = Utils.findRequiredView(source, R.id.b2b_card_list_parent_view, "field 'b2bParentPaymentView'");
    target.textViewB2bPaymentSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_b2b_payment_info, "field 'textViewB2bPaymentSubTitle'", TextView.class);
    target.paymentCardEditView = Utils.findRequiredViewAsType(source, R.id.payment_card_edit_view, "field 'paymentCardEditView'", PaymentCardEditView.class);
  }

  /**
   * Callable once: target is nulled first, so a second call throws. Every bound field is then set
   * to null, so the fragment keeps no views after unbinding.
   */
  @Override
  public void unbind() {
    PaymentPromoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.paymentPromoView = null;
    target.paymentBillingInfo = null;
    target.addPaymentFrame = null;
    target.editPaymentFrame = null;
    target.promoCurrentBalance = null;
    target.paymentCardEntryView = null;
    target.promoCodeEntry = null;
    target.applyPromoCodeButton = null;
    target.promoRecyclerView = null;
    target.creditCardList = null;
    target.addCardButton = null;
    target.PromoCardViewFrame = null;
    target.promosAndReferralsView = null;
    target.cardListParentView = null;
    target.b2bParentPaymentView = null;
    target.textViewB2bPaymentSubTitle = null;
    target.paymentCardEditView = null;
  }
}
