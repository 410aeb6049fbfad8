/*
 * Binds the registration user info card. Its UserInfoCardView root must contain agreement
 * checkboxes and link texts, an included invite code layout, a membership number view, a password
 * field, a sign-up button, and a password requirements card with five requirement text views. bind
 * runs fourteen lookups in a fixed order, wraps the invite code view in an InviteCodeBinding along
 * the way, and throws on the first missing view. The binding's only accessor is getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.lordedex.massiv.view.DebouncingButton;
import com.lordedex.massiv.view.MembershipNumberView;
import com.lordedex.massiv.view.UserInfoCardView;
import com.lordedex.massiv.view.ValidatingCheckbox;
import com.lordedex.massiv.view.ValidatingEditText;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class UserInfoCardBinding {

  private final UserInfoCardView rootView;

  /**
   * The constructor takes every required child, including the nested invite code binding, so a
   * binding object exists only after all fourteen lookups have passed.
   */
  private UserInfoCardBinding(@NonNull UserInfoCardView rootView,
      @NonNull ValidatingCheckbox acceptMemberAgreement,
      @NonNull InviteCodeBinding inviteCodeView,
      @NonNull ValidatingCheckbox marketAcceptMemberAgreement,
      @NonNull TextView marketTextMembershipAgreementLink,
      @NonNull MembershipNumberView membershipNumberView,
      @NonNull ValidatingEditText password,
      @NonNull DebouncingButton registrationSignUpButton,
      @NonNull TextView textMembershipAgreementLink,
      @NonNull CardView validationCard,
      @NonNull TextView validationFieldLowercase,
      @NonNull TextView validationFieldMin,
      @NonNull TextView validationFieldsNumber,
      @NonNull TextView validationFieldsSpecial,
      @NonNull TextView validationFieldsUppercase) {
    this.rootView = rootView;
  }

  @NonNull
  public UserInfoCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static UserInfoCardBinding bind(@NonNull View rootView) {
    // id tracks the current lookup so a missing view can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.accept_member_agreement;
      ValidatingCheckbox acceptMemberAgreement =
          (ValidatingCheckbox) ViewBindings.findChildViewById(rootView, id);
      if (acceptMemberAgreement == null) {
        break missingId;
      }

      id = R.id.invite_code_view;
      // The included invite code layout is fetched as a plain View and wrapped by
      // InviteCodeBinding.bind before any later lookup. That call therefore runs between the
      // second and third checks of this method.
      View inviteCodeView = ViewBindings.findChildViewById(rootView, id);
      if (inviteCodeView == null) {
        break missingId;
      }
      InviteCodeBinding binding_inviteCodeView = InviteCodeBinding.bind(inviteCodeView);

      // Order decides which view the error names: lookups before a failing one have passed, and
      // later ones are never tried.
      id = R.id.market_accept_member_agreement;
      ValidatingCheckbox marketAcceptMemberAgreement =
          (ValidatingCheckbox) ViewBindings.findChildViewById(rootView, id);
      if (marketAcceptMemberAgreement == null) {
        break missingId;
      }

      // Ids and variable names differ here: market_member_agreement_text is stored as
      // marketTextMembershipAgreementLink, and later member_agreement_text becomes
      // textMembershipAgreementLink.
      id = R.id.market_member_agreement_text;
      TextView marketTextMembershipAgreementLink =
          (TextView) ViewBindings.findChildViewById(rootView, id);
      if (marketTextMembershipAgreementLink == null) {
        break missingId;
      }

      id = R.id.membership_number_view;
      MembershipNumberView membershipNumberView =
          (MembershipNumberView) ViewBindings.findChildViewById(rootView, id);
      if (membershipNumberView == null) {
        break missingId;
      }

      // Suppose both password and password_requirements_card are missing. This lookup fails first,
      // id holds R.id.password, and the message names the password field. The requirements card is
      // never searched.
      id = R.id.password;
      ValidatingEditText password = (ValidatingEditText) ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.registration_sign_up_button;
      DebouncingButton registrationSignUpButton =
          (DebouncingButton) ViewBindings.findChildViewById(rootView, id);
      if (registrationSignUpButton == null) {
        break missingId;
      }

      id = R.id.member_agreement_text;
      TextView textMembershipAgreementLink = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textMembershipAgreementLink == null) {
        break missingId;
      }

      // The requirements card and its five rule text views follow. The card id is
      // password_requirements_card while its variable is validationCard, and
      // password_requirement_characters maps to validationFieldMin.
      id = R.id.password_requirements_card;
      CardView validationCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (validationCard == null) {
        break missingId;
      }

      id = R.id.password_requirement_lowercase;
      TextView validationFieldLowercase = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (validationFieldLowercase == null) {
        break missingId;
      }

      id = R.id.password_requirement_characters;
      TextView validationFieldMin = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (validationFieldMin == null) {
        break missingId;
      }

      id = R.id.password_requirement_number;
      TextView validationFieldsNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (validationFieldsNumber == null) {
        break missingId;
      }

      id = R.id.password_requirement_special;
      TextView validationFieldsSpecial = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (validationFieldsSpecial == null) {
        break missingId;
      }

      id = R.id.password_requirement_uppercase;
      TextView validationFieldsUppercase = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (validationFieldsUppercase == null) {
        break missingId;
      }

      return new UserInfoCardBinding((UserInfoCardView) rootView, acceptMemberAgreement,
          binding_inviteCodeView, marketAcceptMemberAgreement, marketTextMembershipAgreementLink,
          membershipNumberView, password, registrationSignUpButton, textMembershipAgreementLink,
          validationCard, validationFieldLowercase, validationFieldMin, validationFieldsNumber,
          validationFieldsSpecial, validationFieldsUppercase);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static UserInfoCardBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the returned view the UserInfoCardView root that bind casts. Adding
    // it to the parent happens below, and only when asked.
    View root = inflater.inflate(R.layout.user_info_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
