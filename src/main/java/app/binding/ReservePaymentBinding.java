/*
 * Binds a reserve-and-pay panel from an already inflated root view. There is no inflate method, so
 * callers pass in a view created elsewhere. bind looks up eight ids in order, including an
 * included default payment card that it binds with its own binding class, and then builds the
 * wrapper. The root is accepted as any View type, so no cast can fail at the end, but each missing
 * id stops binding with a NullPointerException naming it.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jumio.dv.R;

import androidx.viewbinding.ViewBindings;

public final class ReservePaymentBinding {
  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final ProgressBar pricingProgressBar;

  @NonNull
  public final Button reserveAndPayButton;

  @NonNull
  public final TextView includeTaxesText;

  @NonNull
  public final TextView selectedPriceTotalText;

  @NonNull
  public final TextView selectedPackageTitleText;

  private ReservePaymentBinding(@NonNull View rootView, @NonNull Button cancelButton,
      @NonNull ConstraintLayout bottomLayout, @NonNull ProgressBar pricingProgressBar,
      @NonNull Button reserveAndPayButton, @NonNull DefaultPaymentCardBinding reserveDefaultPaymentCardView,
      @NonNull TextView includeTaxesText, @NonNull TextView selectedPriceTotalText,
      @NonNull TextView selectedPackageTitleText) {
    this.cancelButton = cancelButton;
    this.bottomLayout = bottomLayout;
    this.pricingProgressBar = pricingProgressBar;
    this.reserveAndPayButton = reserveAndPayButton;
    this.includeTaxesText = includeTaxesText;
    this.selectedPriceTotalText = selectedPriceTotalText;
    this.selectedPackageTitleText = selectedPackageTitleText;
  }

  @NonNull
  public static ReservePaymentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // The plain R here is the imported class, so this id comes from that class. Every later
      // lookup writes its R class out in full to reach a different one.
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.layout_bottom;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.pricing_progress_bar;
      ProgressBar pricingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (pricingProgressBar == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.reserve_and_pay_button;
      Button reserveAndPayButton = ViewBindings.findChildViewById(rootView, id);
      if (reserveAndPayButton == null) {
        break missingId;
      }

      // The included card is found as a plain View first, so a null can be reported by id before
      // its binding class is applied.
      id = com.toyotaconnected.share.R.id.reserve_default_payment_card_view;
      View reserveDefaultPaymentCardView = ViewBindings.findChildViewById(rootView, id);
      if (reserveDefaultPaymentCardView == null) {
        break missingId;
      }
      DefaultPaymentCardBinding binding_reserveDefaultPaymentCardView = DefaultPaymentCardBinding.bind(reserveDefaultPaymentCardView);

      id = com.toyotaconnected.share.R.id.tv_include_taxes;
      TextView includeTaxesText = ViewBindings.findChildViewById(rootView, id);
      if (includeTaxesText == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.tv_pricing_package_selected_price_total;
      TextView selectedPriceTotalText = ViewBindings.findChildViewById(rootView, id);
      if (selectedPriceTotalText == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.tv_pricing_package_selected_title;
      TextView selectedPackageTitleText = ViewBindings.findChildViewById(rootView, id);
      if (selectedPackageTitleText == null) {
        break missingId;
      }

      // rootView goes in unchanged with no cast, so a root of any view type is accepted.
      return new ReservePaymentBinding(rootView, cancelButton, bottomLayout, pricingProgressBar,
          reserveAndPayButton, binding_reserveDefaultPaymentCardView, includeTaxesText,
          selectedPriceTotalText, selectedPackageTitleText);
    }
    // For example, if tv_include_taxes is missing, id still holds that lookup's value, so the
    // message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
