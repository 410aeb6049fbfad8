/*
 * Connects a SettingsEditUserInfoCardView to its child views and later detaches them. The
 * constructor finds each required child of source by id, checks its type, and stores it in a field
 * of the target. unbind then nulls those same fields and the stored target, so it can succeed only
 * once. The phone and address views are each referenced twice: once in their own field and once in
 * the getValidatingEditTexts list.
 */
package com.lordedex.massiv.view;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hbb20.CountryCodePicker;
import com.toyotaconnected.share.R;

public class SettingsEditUserInfoCardView_ViewBinding implements Unbinder {
  private SettingsEditUserInfoCardView target;

  /**
   * Each lookup throws an exception naming the field if the id is missing from source or the view
   * has another type. The inflated layout must therefore contain every id used here.
   */
  public SettingsEditUserInfoCardView_ViewBinding(SettingsEditUserInfoCardView target, View source) {
    this.target = target;

    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", ValidatingEditText.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", ValidatingEditText.class);
    target.countryCodePicker = Utils.findRequiredViewAsType(source, R.id.country_code_picker, "field 'countryCodePicker'", CountryCodePicker.class);
    target.membershipNumberView = Utils.findRequiredViewAsType(source, R.id.membership_number_view, "field 'membershipNumberView'", MembershipNumberView.class);
    target.parentPhoneNumberLayout = Utils.findRequiredViewAsType(source, R.id.parent_layout_phone_number, "field 'parentPhoneNumberLayout'", ConstraintLayout.class);
    target.inviteCode = Utils.findRequiredViewAsType(source, R.id.invite_code, "field 'inviteCode'", ValidatingEditText.class);
    target.inviteCodeView = Utils.findRequiredView(source, R.id.invite_code_view, "field 'inviteCodeView'");
    // The list reuses the phone and address views and adds the membership_number view.
    // listFilteringNull drops null entries, and the required lookups feeding it throw rather than
    // return null.
    target.getValidatingEditTexts = Utils.listFilteringNull(
              Utils.findRequiredViewAsType(source, R.id.phone, "field 'getValidatingEditTexts'", ValidatingEditText.class),
              Utils.findRequiredViewAsType(source, R.id.address, "field 'getValidatingEditTexts'", ValidatingEditText.class),
              Utils.findRequiredViewAsType(source, R.id.membership_number, "field 'getValidatingEditTexts'", ValidatingEditText.class));
  }

  @Override 
  public void unbind() {
    SettingsEditUserInfoCardView target = this.target;
    // Because target is nulled just below, a second unbind call arrives here with null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phone = null;
    target.address = null;
    target.countryCodePicker = null;
    target.membershipNumberView = null;
    target.parentPhoneNumberLayout = null;
    target.inviteCode = null;
    target.inviteCodeView = null;
    target.getValidatingEditTexts = null;
  }
}
