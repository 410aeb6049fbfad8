/*
 * Binds the pricing-details area: an instant and a reserve button, a bottom layout and an embedded
 * default payment card. bind accepts any View as root and checks four children in order. For the
 * card it wraps the found view with DefaultPaymentCardBinding.bind and stores that nested binding.
 * A missing child ends the search, and the exception names its resource.
 */
package app.binding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lordedex.massiv.view.MaterialDebouncingButton;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class PricingDetailsBinding {
  @NonNull
  public final Button instantPricingButton;

  @NonNull
  public final MaterialDebouncingButton reservePricingButton;

  @NonNull
  public final DefaultPaymentCardBinding paymentCard;

  private PricingDetailsBinding(@NonNull View rootView, @NonNull Button instantPricingButton,
      @NonNull MaterialDebouncingButton reservePricingButton,
      @NonNull ConstraintLayout bottomLayout, @NonNull DefaultPaymentCardBinding paymentCard) {
    this.instantPricingButton = instantPricingButton;
    this.reservePricingButton = reservePricingButton;
    this.paymentCard = paymentCard;
  }

  @NonNull
  public static PricingDetailsBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves this block with id still set to the lookup that failed, and the code after
    // the block turns that id into the error message.
    missingId: {
      id = R.id.button_instant_pricing_details;
      Button instantPricingButton = ViewBindings.findChildViewById(rootView, id);
      if (instantPricingButton == null) {
        break missingId;
      }

      id = R.id.button_reserve_pricing_details;
      MaterialDebouncingButton reservePricingButton = ViewBindings.findChildViewById(rootView, id);
      if (reservePricingButton == null) {
        break missingId;
      }

      id = R.id.layout_bottom;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.reserve_default_payment_card_view;
      // Looked up as a plain View, because the typed wrapper for it comes from the nested bind
      // call below.
      View paymentCardView = ViewBindings.findChildViewById(rootView, id);
      if (paymentCardView == null) {
        break missingId;
      }
      // This runs only after the null check, so the nested bind always receives a found view. Any
      // exception it throws is not caught here and passes straight out of this bind.
      DefaultPaymentCardBinding paymentCard = DefaultPaymentCardBinding.bind(paymentCardView);

      // No cast is applied to the root, so any View type is accepted.
      return new PricingDetailsBinding(rootView, instantPricingButton, reservePricingButton,
          bottomLayout, paymentCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
