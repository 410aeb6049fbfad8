/*
 * Binds the registration privacy-policy card, a CardView root, and exposes its privacy option
 * items view. bind requires two data-handling text views and the option items view, checked in
 * that order. It throws naming the first one missing. inflate builds the layout without attaching
 * it, adds it on request and delegates to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.lordedex.massiv.view.PrivacyOptionItemsView;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class RegistrationPrivacyPolicyBinding {
  @NonNull
  public final PrivacyOptionItemsView privacyOptions;

  private RegistrationPrivacyPolicyBinding(@NonNull CardView rootView,
      @NonNull TextView dataHandlingRequestText, @NonNull TextView dataHandlingStatementText,
      @NonNull PrivacyOptionItemsView privacyOptions) {
    this.privacyOptions = privacyOptions;
  }

  @NonNull
  public static RegistrationPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the CardView root is returned. The manual addView below needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.registration_privacy_policy_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationPrivacyPolicyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Both data-handling text views must be present before the option items view is checked. A
      // missing one ends bind with its own id in the message.
      id = R.id.data_handling_request;
      TextView dataHandlingRequestText = ViewBindings.findChildViewById(rootView, id);
      if (dataHandlingRequestText == null) {
        break missingId;
      }

      id = R.id.data_handling_statement;
      TextView dataHandlingStatementText = ViewBindings.findChildViewById(rootView, id);
      if (dataHandlingStatementText == null) {
        break missingId;
      }

      id = R.id.registration_privacy_option_items_view;
      PrivacyOptionItemsView privacyOptions = ViewBindings.findChildViewById(rootView, id);
      if (privacyOptions == null) {
        break missingId;
      }

      // The root must be a CardView for this cast to succeed; any other type raises
      // ClassCastException.
      return new RegistrationPrivacyPolicyBinding((CardView) rootView, dataHandlingRequestText,
          dataHandlingStatementText, privacyOptions);
    }
    // Reached only by a break, with id left at the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
