/*
 * Looks up RegistrationHeaderCardView's indicator and description views by id when constructed,
 * and each lookup throws if a view is missing or of the wrong type. unbind clears both fields.
 */
package com.lordedex.massiv.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toyotaconnected.share.R;

public class RegistrationHeaderCardView_ViewBinding implements Unbinder {
  private RegistrationHeaderCardView target;

  public RegistrationHeaderCardView_ViewBinding(RegistrationHeaderCardView target, View source) {
    this.target = target;

    target.registrationHeaderIndicatorText = Utils.findRequiredViewAsType(source, R.id.registration_header_step_indicator, "field 'registrationHeaderIndicatorText'", TextView.class);
    target.registrationHeaderDescriptionText = Utils.findRequiredViewAsType(source, R.id.registration_header_description, "field 'registrationHeaderDescriptionText'", TextView.class);
  }

  @Override
  public void unbind() {
    RegistrationHeaderCardView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail at the check above.
    this.target = null;

    target.registrationHeaderIndicatorText = null;
    target.registrationHeaderDescriptionText = null;
  }
}
