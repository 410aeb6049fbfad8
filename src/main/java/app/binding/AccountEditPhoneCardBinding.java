/*
 * Wraps the four required children of the phone-edit card layout in final fields so callers reach
 * them without repeated lookups. inflate builds the view tree and hands its root to bind, which
 * finds each child by id in a fixed order, throws on the first one that is absent, and only then
 * builds the binding through the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.hbb20.CountryCodePicker;
import com.lordedex.massiv.view.DebouncingButton;
import com.lordedex.massiv.view.ValidatingEditText;
import com.toyotaconnected.share.R;
import androidx.viewbinding.ViewBindings;

public final class AccountEditPhoneCardBinding {
  public final DebouncingButton submitButton;

  public final CountryCodePicker countryCodePicker;

  public final ValidatingEditText phoneEditText;

  public final ImageButton backButton;

  private AccountEditPhoneCardBinding(LinearLayout rootView,
      DebouncingButton submitButton, CountryCodePicker countryCodePicker,
      ValidatingEditText phoneEditText, ImageButton backButton) {
    this.submitButton = submitButton;
    this.countryCodePicker = countryCodePicker;
    this.phoneEditText = phoneEditText;
    this.backButton = backButton;
  }

  public static AccountEditPhoneCardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the inflated root rather than the parent, and
    // bind needs that root; parent still supplies layout parameters, and attaching is done by hand
    // below. A true flag with a null parent fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.account_edit_phone_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AccountEditPhoneCardBinding bind(View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.button_account_verification_submit;
      DebouncingButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.country_code_picker_verification;
      CountryCodePicker countryCodePicker = ViewBindings.findChildViewById(rootView, id);
      if (countryCodePicker == null) {
        break missingId;
      }

      id = R.id.et_phone_verification;
      ValidatingEditText phoneEditText = ViewBindings.findChildViewById(rootView, id);
      if (phoneEditText == null) {
        break missingId;
      }

      id = R.id.image_button_account_back;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // The cast happens only after all four children were found, so a root that is not a
      // LinearLayout throws ClassCastException rather than the missing-view error.
      return new AccountEditPhoneCardBinding((LinearLayout) rootView, submitButton,
          countryCodePicker, phoneEditText, backButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
