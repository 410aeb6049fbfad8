/*
 * Looks up the five row views of a PaymentCardItemView by id, assigns them to its fields, and
 * clears them again on unbind.
 */
package com.lordedex.massiv.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toyotaconnected.share.R;

public class PaymentCardItemView_ViewBinding implements Unbinder {
  private PaymentCardItemView target;

  /**
   * Each lookup throws if its id is absent from source or the view is not of the expected type, so
   * a faulty layout fails at bind time.
   */
  public PaymentCardItemView_ViewBinding(PaymentCardItemView target, View source) {
    this.target = target;

    target.cardIconView = Utils.findRequiredViewAsType(source, R.id.payment_card_icon, "field 'cardIconView'", ImageView.class);
    target.lastFourView = Utils.findRequiredViewAsType(source, R.id.payment_card_last_four, "field 'lastFourView'", TextView.class);
    target.defaultView = Utils.findRequiredViewAsType(source, R.id.payment_card_default, "field 'defaultView'", TextView.class);
    target.cardTagIcon = Utils.findRequiredViewAsType(source, R.id.payment_card_tag_icon, "field 'cardTagIcon'", ImageView.class);
    target.membershipIcon = Utils.findRequiredViewAsType(source, R.id.payment_card_membership_icon, "field 'membershipIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    PaymentCardItemView target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardIconView = null;
    target.lastFourView = null;
    target.defaultView = null;
    target.cardTagIcon = null;
    target.membershipIcon = null;
  }
}
