/*
 * Binds the membership fee card layout: a CardView root with two required text views, one for the
 * payment method description and one for the fee. bind requires both, in that order, before
 * building the object. Only the description text view is exposed as a field, alongside the
 * CardView returned by getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class PaymentMembershipFeeCardBinding {

  private final CardView rootView;

  public final TextView membershipDescriptionPaymentMethod;

  private PaymentMembershipFeeCardBinding(@NonNull CardView rootView,
      @NonNull TextView membershipDescriptionPaymentMethod, @NonNull TextView membershipFee) {
    this.rootView = rootView;
    this.membershipDescriptionPaymentMethod = membershipDescriptionPaymentMethod;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentMembershipFeeCardBinding bind(@NonNull View rootView) {
    // id tracks the current lookup so a missing view can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.membership_description_payment_method;
      TextView membershipDescriptionPaymentMethod =
          (TextView) ViewBindings.findChildViewById(rootView, id);
      if (membershipDescriptionPaymentMethod == null) {
        break missingId;
      }

      // This is reached only when the description view was found. A missing fee view leaves id at
      // R.id.membership_fee, so the error names that view.
      id = R.id.membership_fee;
      TextView membershipFee = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (membershipFee == null) {
        break missingId;
      }

      return new PaymentMembershipFeeCardBinding((CardView) rootView,
          membershipDescriptionPaymentMethod, membershipFee);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static PaymentMembershipFeeCardBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the CardView itself, which bind then casts.
    // Attaching happens in the branch below, and only when requested.
    View root = inflater.inflate(R.layout.payment_membership_fee_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
