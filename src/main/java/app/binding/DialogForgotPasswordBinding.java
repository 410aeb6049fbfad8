/*
 * Binds the forgot-password dialog layout: a LinearLayout root holding a send button, a country
 * code picker, an email field, a phone field and the layout that wraps the phone entry. The single
 * inflate overload inflates detached, attaches to the parent on request, and calls bind. bind
 * checks the five children in order and exposes them under field names that differ from their
 * resource ids.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hbb20.CountryCodePicker;
import com.lordedex.massiv.view.ValidatingEditText;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class DialogForgotPasswordBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button sendResetButton;

  @NonNull
  public final CountryCodePicker countryCodePicker;

  @NonNull
  public final ValidatingEditText emailField;

  @NonNull
  public final EditText phoneField;

  @NonNull
  public final LinearLayout phoneLayout;

  /**
   * Parameters keep resource-derived names while the fields use shorter ones. For example, etPhone
   * becomes phoneField and passwordResetPhoneLayout becomes phoneLayout.
   */
  private DialogForgotPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnSendPasswordReset, @NonNull CountryCodePicker countryCodePicker,
      @NonNull ValidatingEditText emailField, @NonNull EditText etPhone,
      @NonNull LinearLayout passwordResetPhoneLayout) {
    this.rootView = rootView;
    this.sendResetButton = btnSendPasswordReset;
    this.countryCodePicker = countryCodePicker;
    this.emailField = emailField;
    this.phoneField = etPhone;
    this.phoneLayout = passwordResetPhoneLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogForgotPasswordBinding bind(@NonNull View rootView) {
    // id tracks the current lookup so a missing view can be reported by its resource name.
    int id;
    // Lookups run button, picker, email, phone, phone layout, and the first null ends the search.
    // For example, if the layout lacks only et_phone, the first three lookups succeed and id still
    // holds R.id.et_phone when the block is exited. The message then reads "Missing required view
    // with ID: " followed by that id's full resource name, ending in id/et_phone.
    missingId: {
      id = R.id.btn_send_password_reset;
      Button btnSendPasswordReset = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnSendPasswordReset == null) {
        break missingId;
      }

      id = R.id.country_code_picker;
      CountryCodePicker countryCodePicker =
          (CountryCodePicker) ViewBindings.findChildViewById(rootView, id);
      if (countryCodePicker == null) {
        break missingId;
      }

      id = R.id.etPasswordResetEmail;
      ValidatingEditText etPasswordResetEmail =
          (ValidatingEditText) ViewBindings.findChildViewById(rootView, id);
      if (etPasswordResetEmail == null) {
        break missingId;
      }

      id = R.id.et_phone;
      EditText etPhone = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.passwordResetPhoneLayout;
      LinearLayout passwordResetPhoneLayout =
          (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (passwordResetPhoneLayout == null) {
        break missingId;
      }

      // Reaching this line means all five lookups returned non-null, which matches the @NonNull
      // fields.
      return new DialogForgotPasswordBinding((LinearLayout) rootView, btnSendPasswordReset,
          countryCodePicker, etPasswordResetEmail, etPhone, passwordResetPhoneLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static DialogForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_forgot_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
