/*
 * Binds the name and amount text views of a PaymentDisplayView by id and nulls them on unbind.
 */
package com.lordedex.massiv.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toyotaconnected.share.R;

public class PaymentDisplayView_ViewBinding implements Unbinder {
  private PaymentDisplayView target;

  /**
   * Either lookup throws if payment_display_item_name or payment_display_item_amount is missing
   * from source or is not a TextView.
   */
  public PaymentDisplayView_ViewBinding(PaymentDisplayView target, View source) {
    this.target = target;

    target.textViewDisplay = Utils.findRequiredViewAsType(source, R.id.payment_display_item_name, "field 'textViewDisplay'", TextView.class);
    target.textViewAmount = Utils.findRequiredViewAsType(source, R.id.payment_display_item_amount, "field 'textViewAmount'", TextView.class);
  }

  @Override
  public void unbind() {
    PaymentDisplayView target = this.target;
    // unbind works once; any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewDisplay = null;
    target.textViewAmount = null;
  }
}
