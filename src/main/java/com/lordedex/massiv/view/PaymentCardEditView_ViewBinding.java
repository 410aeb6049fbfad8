/*
 * Binds and releases the six child views of a PaymentCardEditView for ButterKnife. The constructor
 * looks up each id in source and assigns the view to the matching package-private field of target.
 * unbind drops the target reference and nulls those fields.
 */
package com.lordedex.massiv.view;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toyotaconnected.share.R;

public class PaymentCardEditView_ViewBinding implements Unbinder {
  private PaymentCardEditView target;

  /**
   * findRequiredViewAsType throws if an id is missing from source or its view has another type. A
   * layout lacking any of these six views therefore fails here rather than at first use.
   */
  public PaymentCardEditView_ViewBinding(PaymentCardEditView target, View source) {
    this.target = target;

    target.paymentCardEditIcon = Utils.findRequiredViewAsType(source, R.id.payment_card_edit_icon, "field 'paymentCardEditIcon'", AppCompatImageView.class);
    target.paymentCardEditLastFour = Utils.findRequiredViewAsType(source, R.id.payment_card_edit_last_four, "field 'paymentCardEditLastFour'", TextView.class);
    target.paymentCardEditTag = Utils.findRequiredViewAsType(source, R.id.payment_card_edit_tag, "field 'paymentCardEditTag'", AppCompatImageView.class);
    target.paymentCardEditDefaultSwitch = Utils.findRequiredViewAsType(source, R.id.payment_card_edit_default_switch, "field 'paymentCardEditDefaultSwitch'", SwitchCompat.class);
    target.paymentCardMembershipText = Utils.findRequiredViewAsType(source, R.id.payment_card_membership_text, "field 'paymentCardMembershipText'", TextView.class);
    target.paymentCardRemove = Utils.findRequiredViewAsType(source, R.id.payment_card_edit_remove, "field 'paymentCardRemove'", DebouncingButton.class);
  }

  @Override
  public void unbind() {
    PaymentCardEditView target = this.target;
    // unbind works only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.paymentCardEditIcon = null;
    target.paymentCardEditLastFour = null;
    target.paymentCardEditTag = null;
    target.paymentCardEditDefaultSwitch = null;
    target.paymentCardMembershipText = null;
    target.paymentCardRemove = null;
  }
}
