/*
 * Binds the three pricing text views and their three row layouts of a PricingBreakdownView by id,
 * and clears all six on unbind.
 */
package com.lordedex.massiv.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toyotaconnected.share.R;

public class PricingBreakdownView_ViewBinding implements Unbinder {
  private PricingBreakdownView target;

  /**
   * Fields are assigned in pairs of value text and row container: base rate, then taxes, then
   * total. Any id missing from source, or a view of the wrong type, throws here.
   */
  public PricingBreakdownView_ViewBinding(PricingBreakdownView target, View source) {
    this.target = target;

    target.tvPricingBase = Utils.findRequiredViewAsType(source, R.id.tv_pricing_base, "field 'tvPricingBase'", TextView.class);
    target.layoutBaseRate = Utils.findRequiredViewAsType(source, R.id.layout_base_rate, "field 'layoutBaseRate'", RelativeLayout.class);
    target.tvPricingTaxes = Utils.findRequiredViewAsType(source, R.id.tv_pricing_taxes, "field 'tvPricingTaxes'", TextView.class);
    target.layoutTaxes = Utils.findRequiredViewAsType(source, R.id.layout_taxes, "field 'layoutTaxes'", RelativeLayout.class);
    target.tvPricingTotal = Utils.findRequiredViewAsType(source, R.id.tv_pricing_total, "field 'tvPricingTotal'", TextView.class);
    target.layoutTotal = Utils.findRequiredViewAsType(source, R.id.layout_total, "field 'layoutTotal'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PricingBreakdownView target = this.target;
    // Guards against a second unbind. The target reference is dropped before the six fields are
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPricingBase = null;
    target.layoutBaseRate = null;
    target.tvPricingTaxes = null;
    target.layoutTaxes = null;
    target.tvPricingTotal = null;
    target.layoutTotal = null;
  }
}
