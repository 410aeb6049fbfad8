/*
 * Binds an address form whose LinearLayout root holds a submit button and street, city, state and
 * zip inputs of a validating edit text type. inflate creates the form and passes its root to bind.
 * bind requires all five ids, in the order button, city, state, street, zip, and keeps the four
 * inputs as public fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.lordedex.massiv.view.DebouncingButton;
import com.lordedex.massiv.view.ValidatingEditText;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class RfidCardAddressBinding {
  @NonNull
  public final ValidatingEditText cityInput;

  @NonNull
  public final ValidatingEditText stateInput;

  @NonNull
  public final ValidatingEditText streetInput;

  @NonNull
  public final ValidatingEditText zipInput;

  private RfidCardAddressBinding(@NonNull LinearLayout rootView, @NonNull DebouncingButton button,
      @NonNull ValidatingEditText cityInput, @NonNull ValidatingEditText stateInput,
      @NonNull ValidatingEditText streetInput, @NonNull ValidatingEditText zipInput) {
    this.cityInput = cityInput;
    this.stateInput = stateInput;
    this.streetInput = streetInput;
    this.zipInput = zipInput;
  }

  @NonNull
  public static RfidCardAddressBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the inflater returns the form's own root. When attachToParent is
    // true, the form is added to parent afterwards.
    View root = inflater.inflate(R.layout.rfid_card_address_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RfidCardAddressBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The submit button is required though not stored, so a form without it throws here, naming
    // button_rfid_card_address_submit.
    missingId: {
      id = R.id.button_rfid_card_address_submit;
      DebouncingButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.et_rfid_card_address_city;
      ValidatingEditText cityInput = ViewBindings.findChildViewById(rootView, id);
      if (cityInput == null) {
        break missingId;
      }

      id = R.id.et_rfid_card_address_state;
      ValidatingEditText stateInput = ViewBindings.findChildViewById(rootView, id);
      if (stateInput == null) {
        break missingId;
      }

      id = R.id.et_rfid_card_address_street;
      ValidatingEditText streetInput = ViewBindings.findChildViewById(rootView, id);
      if (streetInput == null) {
        break missingId;
      }

      // This is the last lookup. id is updated before it, so a missing zip field is reported under
      // the zip input's resource name.
      id = R.id.et_rfid_card_addresss_zip;
      ValidatingEditText zipInput = ViewBindings.findChildViewById(rootView, id);
      if (zipInput == null) {
        break missingId;
      }

      // The root must be a LinearLayout; otherwise this cast throws ClassCastException after all
      // five lookups have already passed.
      return new RfidCardAddressBinding((LinearLayout) rootView, button, cityInput, stateInput,
          streetInput, zipInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
