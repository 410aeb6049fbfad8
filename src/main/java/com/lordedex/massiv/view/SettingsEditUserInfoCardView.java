/*
 * A settings form card for editing phone, address, invite code and membership number.
 * onFinishInflate adds the layout, and setupViews then binds it and adapts the form to the
 * phone-editing setting. populateUserInfo records the stored values, and from then on text
 * watchers and the membership listener call notifyUserInfoChanged, which reports to the listener
 * whether anything differs or an invite code was typed. validateInput checks the phone and
 * membership number, and the selected country code survives recreation through the saved-state
 * bundle.
 */
package com.lordedex.massiv.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.hbb20.CountryCodePicker;
import com.lordedex.api.interfaces.Lordedex;
import com.toyotaconnected.share.R;

import helpers.MembershipNumberValidator;
import helpers.PhoneValidator;

import java.util.List;

import kotlin.Unit;

import text.SimpleTextWatcher;

public class SettingsEditUserInfoCardView extends ValidatingFormCardView {

  /**
   * Ensures the layout is added only once, even if onFinishInflate runs again.
   */
  private boolean inflated = false;

  @BindView(R.id.tv_edit_text_phone)
  ValidatingEditText phone;

  @BindView(R.id.tv_edit_text_address)
  ValidatingEditText address;

  /**
   * All three fields are handed to the base form through getValidatingViews. The phone and address
   * fields are also bound on their own for direct use.
   */
  @BindViews({
          R.id.tv_edit_text_phone,
          R.id.tv_edit_text_address,
          R.id.et_promo_code_or_referral_code})
  List<ValidatingEditText> getValidatingEditTexts;

  @BindView(R.id.country_ccp)
  CountryCodePicker countryCodePicker;

  @BindView(R.id.inviteCode_layout)
  ValidatingEditText inviteCode;

  @BindView(R.id.layout_parent_inviteCode)
  View inviteCodeView;

  @BindView(R.id.phone_layout)
  ConstraintLayout parentPhoneNumberLayout;

  @BindView(R.id.membership_number_view)
  MembershipNumberView membershipNumberView;

  /**
   * The stored values from populateUserInfo, which hasChanges compares against. They are null
   * until populateUserInfo is called.
   */
  private String originalPhoneNumber;
  private String originalAddress;
  private String originalMembershipNumber;

  /**
   * Two-letter country name code from the picker. It is saved and restored with the instance state
   * and passed to PhoneValidator.setPhoneNumber.
   */
  String countryNameCode;

  private UserInfoChangeListener userInfoChangeListener;

  public interface UserInfoChangeListener {
    void onUserInfoChanged(boolean hasChanges);
  }

  public SettingsEditUserInfoCardView(Context context) {
    super(context);
  }

  public SettingsEditUserInfoCardView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private void updateCountryName() {
    countryNameCode = countryCodePicker.getSelectedCountryNameCode();

  }

  private void addTextWatchers() {
    // The phone watcher is added only when phone editing is on, which matches hasChanges ignoring
    // the phone otherwise.
    if (Lordedex.Companion.getInstance().getSettings().isPhoneNumberEditEnabled()) {
      phone.editText.addTextChangedListener(new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          notifyUserInfoChanged();
        }
      });
    }

    address.editText.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        notifyUserInfoChanged();
      }
    });

    inviteCode.editText.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        notifyUserInfoChanged();
      }
    });
  }

  private void notifyUserInfoChanged() {
    // A typed invite code counts as a change even when every other field matches its stored value.
    boolean hasChanges = hasChanges() || hasInviteCode();
    if (userInfoChangeListener != null) {
      userInfoChangeListener.onUserInfoChanged(hasChanges);
    }
  }

  public void setupCountryPicker() {
    // Ties the picker to the phone text so the full number is built from the country code and the
    // typed digits.
    countryCodePicker.registerCarrierNumberEditText(phone.getTextView());
    countryCodePicker.setOnCountryChangeListener(() -> updateCountryName());
  }

  public void setInviteCodeVisible(Boolean isVisibleInviteCode) {
    // The Boolean is unboxed, so a non-null value is expected.
    if (isVisibleInviteCode) {
      inviteCodeView.setVisibility(View.VISIBLE);
    } else {
      inviteCodeView.setVisibility(View.GONE);
    }
  }

  public boolean validateInput() {
    // Base-class field validation runs first. This method's result comes only from the phone and
    // membership checks below.
    validateFields();
    String phoneNumber = getPhoneNumber();

    // Checked only when phone editing is on. A null or invalid number shows an error and returns
    // before the membership check.
    if (Lordedex.Companion.getInstance().getSettings().isPhoneNumberEditEnabled() && (phoneNumber == null || !PhoneValidator.isValidPhoneNumber(phoneNumber))) {
      phone.showError(getResources().getString(R.string.phone_number_error));
      return false;
    }

    String membershipNumber = membershipNumberView.getMembershipNumber();
    // A null or empty membership number skips validation entirely, so it never fails here.
    if (membershipNumber != null && !membershipNumber.isEmpty()) {
      MembershipNumberValidator validator = new MembershipNumberValidator();
      // The settings flag and both error messages go to the validator, which decides which message
      // applies.
      boolean shouldValidateByProvider = Lordedex.Companion.getInstance().getSettings().getShouldCollectMembershipNumber();
      MembershipNumberValidator.Result result = validator.validate(
              membershipNumber,
              shouldValidateByProvider,
              getContext().getString(R.string.registration_aaa_number_error_invalid_number),
              getContext().getString(R.string.registration_aaa_number_error_wrong_length)
      );

      if (!result.isValid()) {
        membershipNumberView.setErrorMessage(result.getErrorMessage());
        return false;
      }
    }

    return true;
  }

  public String getAddress() {
    return address.getText();
  }

  public String getInviteCode() {
    return inviteCode.getText();
  }

  public String getMembershipNumber() {
    return membershipNumberView.getMembershipNumber();
  }

  public String getPhoneNumber() {
    if (Lordedex.Companion.getInstance().getSettings().isPhoneNumberEditEnabled()) {
      // Re-registers the phone text before reading, so the full number reflects the current field.
      // When editing is off the method returns null, which validateInput does not check in that
      // mode.
      countryCodePicker.registerCarrierNumberEditText(phone.getTextView());
      return countryCodePicker.getFullNumberWithPlus();
    }

    return null;
  }

  @Override
  protected List<? extends ValidatingView> getValidatingViews() {
    return getValidatingEditTexts;
  }

  @Override
  protected void setupViews() {
    // Binds the children inflated in onFinishInflate, so every field used below is set.
    ButterKnife.bind(this);
    super.setupViews();

    // With editing off, the phone section is hidden and not required. With editing on, it is
    // required, the initial country code is captured and the picker is linked.
    if (!Lordedex.Companion.getInstance().getSettings().isPhoneNumberEditEnabled()) {
      parentPhoneNumberLayout.setVisibility(View.GONE);
      phone.setRequired(false);
    } else {
      parentPhoneNumberLayout.setVisibility(View.VISIBLE);
      phone.setRequired(true);
      countryNameCode = countryCodePicker.getSelectedCountryNameCode();
      setupCountryPicker();
    }

    inviteCode.setRequired(false);
    address.setRequired(false);

    // The address keyboard offers Next when the membership field follows it and Done when the
    // address is the last visible field.
    if (membershipNumberView.shouldShowMembershipNumber()) {
      membershipNumberView.setVisibility(VISIBLE);
      address.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    } else {
      membershipNumberView.setVisibility(GONE);
      address.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    // The watchers are added only after setup, so the setup steps above do not trigger them.
    addTextWatchers();
  }

  @Override
  public void onFinishInflate() {
    // The layout is inflated before super.onFinishInflate so that setupViews can find the
    // children.
    if (!inflated) {
      inflated = true;
      FrameLayout.inflate(getContext(), R.layout.settings_edit_user_info, this);
    }
    // The layout is inflated before super.onFinishInflate, which runs setupViews, so the children
    // exist for binding.
    super.onFinishInflate();
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // A null state is ignored. A Bundle from onSaveInstanceState is unpacked, and any other state
    // goes straight to the superclass.
    if (state != null) {
      if (state instanceof Bundle) {
        Bundle bundle = (Bundle) state;
        countryNameCode = bundle.getString("com.toyotaconnected.share.CountryNameCode");
        super.onRestoreInstanceState(bundle.getParcelable("com.toyotaconnected.share.InstanceState"));
      } else {
        super.onRestoreInstanceState(state);
      }
    }
  }

  @Override
  public Parcelable onSaveInstanceState() {
    // Wraps the parent state and the country code in one Bundle whose keys match those read in
    // onRestoreInstanceState.
    Parcelable superState = super.onSaveInstanceState();
    Bundle bundle = new Bundle();
    bundle.putParcelable("com.toyotaconnected.share.InstanceState", superState);
    bundle.putString("com.toyotaconnected.share.CountryNameCode", countryNameCode);

    return bundle;
  }

  public void setUserInfoChangeListener(UserInfoChangeListener userInfoChangeListener) {
    this.userInfoChangeListener = userInfoChangeListener;
  }

  public boolean hasInviteCode() {
    // Null or "" gives false, while whitespace alone counts as a code.
    return inviteCode.getText() != null && !inviteCode.getText().isEmpty();
  }

  public boolean hasChanges() {
    // Starts as true and is recomputed from the membership number only when both the phone and the
    // address match their stored values. For example, phone unchanged, stored address null, typed
    // address "  ", stored membership "A1" and current "A2" with the membership field shown gives
    // true. With the membership field hidden it gives false.
    boolean hasChanges = true;
    if (!Lordedex.Companion.getInstance().getSettings().isPhoneNumberEditEnabled() || originalPhoneNumber == null || originalPhoneNumber.equals(phone.getText())) {
      // Without an original address, a blank address counts as unchanged.
      if (originalAddress == null ? address.getText().trim().isEmpty() : originalAddress.equals(address.getText())) {
        hasChanges = membershipNumberView.shouldShowMembershipNumber()
                && (originalMembershipNumber == null || !originalMembershipNumber.equals(membershipNumberView.getMembershipNumber()));
      }
    }

    // When address.required2 is set, a change reported with an empty address does not count.
    return address.required2 ? hasChanges && !address.getText().isEmpty() : hasChanges;
  }


  public void populateUserInfo(String phoneText, String addressText, String abbAccountId) {
    // Stored first, then the phone and membership values are replaced by the text the views hold
    // after being filled, so later comparisons use the views' own text.
    originalPhoneNumber = phoneText;
    originalAddress = addressText;
    originalMembershipNumber = abbAccountId;

    if (Lordedex.Companion.getInstance().getSettings().isPhoneNumberEditEnabled()) {
      PhoneValidator.setPhoneNumber(countryCodePicker, phone, phoneText, countryNameCode);
      originalPhoneNumber = phone.getText();
    }

    address.setText(addressText);

    // The membership number is set only when its field is shown and the value is non-empty.
    // Otherwise the stored value keeps the raw argument.
    if (membershipNumberView.shouldShowMembershipNumber() && abbAccountId != null && !abbAccountId.isEmpty()) {
      membershipNumberView.setMembershipNumber(abbAccountId);
      originalMembershipNumber = membershipNumberView.getMembershipNumber();
    }

    // Membership edits report changes only after this call, and the same path as the text watchers
    // is used.
    membershipNumberView.setOnMembershipNumberChangeListener(membershipNumber -> onMembershipNumberChanged(membershipNumber));
  }

  private Unit onMembershipNumberChanged(String membershipNumber) {
    notifyUserInfoChanged();
    return null;
  }

  @Override
  public DebouncingButton getDebouncingButton() {
    // No debouncing button is supplied for this card.
    return null;
  }
}
