/*
 * Binds the billing info card layout, whose root is itself a PaymentCardEntryView containing a
 * submit button. bind makes one child lookup for the button and treats the root view as the card
 * entry view. The binding exposes only that root, through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lordedex.massiv.view.DebouncingButton;
import com.lordedex.massiv.view.PaymentCardEntryView;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class PaymentBillingInfoCardBinding {

  private final PaymentCardEntryView rootView;

  private PaymentBillingInfoCardBinding(@NonNull PaymentCardEntryView rootView,
      @NonNull DebouncingButton buttonBillingSubmit,
      @NonNull PaymentCardEntryView paymentCardEntry) {
    this.rootView = rootView;
  }

  @NonNull
  public PaymentCardEntryView getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentBillingInfoCardBinding bind(@NonNull View rootView) {
    // id tracks the current lookup so a missing view can be reported by its resource name.
    int id;
    // Only the button needs a search. If it is missing, id holds R.id.button_billing_submit and
    // the error names that resource.
    missingId: {
      id = R.id.button_billing_submit;
      DebouncingButton buttonBillingSubmit =
          (DebouncingButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonBillingSubmit == null) {
        break missingId;
      }

      // The card entry view is the root itself, so it needs no lookup and has no missing-id path.
      // A root of another type fails here with ClassCastException.
      PaymentCardEntryView paymentCardEntry = (PaymentCardEntryView) rootView;

      return new PaymentBillingInfoCardBinding((PaymentCardEntryView) rootView,
          buttonBillingSubmit, paymentCardEntry);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static PaymentBillingInfoCardBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.payment_billing_info_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
