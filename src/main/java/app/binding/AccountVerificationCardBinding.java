/*
 * Gives typed access to the ten children of the account verification card, from the pin entry to
 * the embedded phone-edit card view. inflate creates the card and passes its root to bind; bind
 * resolves ids one by one, stops at the first missing view to report it by resource name, and
 * otherwise casts the root to CardView and stores every child in a final field. Fields are set
 * once in the private constructor and never change, so a binding stays tied to the one tree it was
 * bound to.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lordedex.massiv.view.AccountVerificationEditPhoneCardView;
import com.lordedex.massiv.view.DebouncingButton;
import com.lordedex.massiv.view.ValidatingEditText;
import com.toyotaconnected.share.R;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for the verification card holding the pin entry and the phone-edit card view. Ten child
 * views are required.
 */
public final class AccountVerificationCardBinding {
  public final TextView confirmCodeText;

  public final AccountVerificationEditPhoneCardView phoneCardView;

  public final DebouncingButton editPhoneNumberButton;

  public final ImageButton clearVerificationCodeButton;

  public final TextView notReceivedText;

  public final TextView phoneNumberText;

  public final LinearLayout pinCardView;

  public final DebouncingButton resendCodeButton;

  public final DebouncingButton submitCodeButton;

  public final ValidatingEditText verificationCodeInput;

  private AccountVerificationCardBinding(CardView rootView,
      TextView confirmCodeText, AccountVerificationEditPhoneCardView phoneCardView,
      DebouncingButton editPhoneNumberButton,
      ImageButton clearVerificationCodeButton, TextView notReceivedText,
      TextView phoneNumberText, LinearLayout pinCardView,
      DebouncingButton resendCodeButton, DebouncingButton submitCodeButton,
      ValidatingEditText verificationCodeInput) {
    this.confirmCodeText = confirmCodeText;
    this.phoneCardView = phoneCardView;
    this.editPhoneNumberButton = editPhoneNumberButton;
    this.clearVerificationCodeButton = clearVerificationCodeButton;
    this.notReceivedText = notReceivedText;
    this.phoneNumberText = phoneNumberText;
    this.pinCardView = pinCardView;
    this.resendCodeButton = resendCodeButton;
    this.submitCodeButton = submitCodeButton;
    this.verificationCodeInput = verificationCodeInput;
  }

  public static AccountVerificationCardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The root comes back unattached so bind receives the card itself, not the parent; when
    // attachToParent is true the card is then appended as the parent's last child.
    View root = inflater.inflate(R.layout.account_verification_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AccountVerificationCardBinding bind(View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    // Lookups run in declaration order, so if several children are missing only the first in this
    // order, confirm_code before edit_phone_card_view and so on, is named in the exception.
    missingId: {
      id = R.id.confirm_code;
      TextView confirmCodeText = ViewBindings.findChildViewById(rootView, id);
      if (confirmCodeText == null) {
        break missingId;
      }

      id = R.id.edit_phone_card_view;
      // The phone-edit card is a custom view type; a view with this id but of another class fails
      // this assignment with ClassCastException instead of the missing-view error.
      AccountVerificationEditPhoneCardView phoneCardView = ViewBindings.findChildViewById(rootView, id);
      if (phoneCardView == null) {
        break missingId;
      }

      id = R.id.edit_phone_number;
      DebouncingButton editPhoneNumberButton = ViewBindings.findChildViewById(rootView, id);
      if (editPhoneNumberButton == null) {
        break missingId;
      }

      id = R.id.iv_clear_verification_code;
      ImageButton clearVerificationCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (clearVerificationCodeButton == null) {
        break missingId;
      }

      id = R.id.not_received;
      TextView notReceivedText = ViewBindings.findChildViewById(rootView, id);
      if (notReceivedText == null) {
        break missingId;
      }

      id = R.id.phone_number;
      TextView phoneNumberText = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberText == null) {
        break missingId;
      }

      id = R.id.pin_card_view;
      LinearLayout pinCardView = ViewBindings.findChildViewById(rootView, id);
      if (pinCardView == null) {
        break missingId;
      }

      id = R.id.resend_code;
      DebouncingButton resendCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (resendCodeButton == null) {
        break missingId;
      }

      id = R.id.submit_code;
      DebouncingButton submitCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (submitCodeButton == null) {
        break missingId;
      }

      id = R.id.verification_code;
      ValidatingEditText verificationCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (verificationCodeInput == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null; the root must be a CardView or this
      // cast throws.
      return new AccountVerificationCardBinding((CardView) rootView, confirmCodeText, phoneCardView,
          editPhoneNumberButton, clearVerificationCodeButton, notReceivedText, phoneNumberText,
          pinCardView, resendCodeButton, submitCodeButton, verificationCodeInput);
    }
    // Runs only after a break, when id still holds the id that failed; getResourceName turns it
    // into a full package:type/entry string for the message, ending in id/verification_code when
    // the last lookup is the one that fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
