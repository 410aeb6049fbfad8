/*
 * Binds the apply button and the promo code field of a PromoCardView by id, and clears them on
 * unbind.
 */
package com.lordedex.massiv.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toyotaconnected.share.R;

public class PromoCardView_ViewBinding implements Unbinder {
  private PromoCardView target;

  public PromoCardView_ViewBinding(PromoCardView target, View source) {
    this.target = target;

    target.debouncingButton = Utils.findRequiredViewAsType(source, R.id.apply_promo_code_button, "field 'debouncingButton'", DebouncingButton.class);
    target.promoCodeEntryView = Utils.findRequiredViewAsType(source, R.id.promo_code_entry, "field 'promoCodeEntryView'", ValidatingEditText.class);
    // promo_code_entry is looked up a second time and wrapped by listFilteringNull. The required
    // lookup throws rather than return null, so the list always holds exactly that one field.
    target.validatingEditTexts = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.promo_code_entry, "field 'validatingEditTexts'", ValidatingEditText.class));
  }

  @Override
  public void unbind() {
    PromoCardView target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.debouncingButton = null;
    target.promoCodeEntryView = null;
    target.validatingEditTexts = null;
  }
}
