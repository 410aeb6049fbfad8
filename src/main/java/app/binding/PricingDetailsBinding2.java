package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.lordedex.massiv.view.DriverLicenseUpdateView;
import com.toyotaconnected.share.R;

/**
 * The pricing sheet's own views (its price rows, the fees label and the licence banner); the
 * other parts of pricing_details are bound from its root by their own bindings.
 */
public final class PricingDetailsBinding2 {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout layoutPricingItems;

  @NonNull
  public final LinearLayout layoutAdditionalPricingItems;

  @NonNull
  public final View additionalFeesLabel;

  @NonNull
  public final DriverLicenseUpdateView driverLicenseUpdateView;

  private PricingDetailsBinding2(@NonNull View rootView) {
    this.rootView = rootView;
    this.layoutPricingItems = rootView.findViewById(R.id.layout_pricing_items);
    this.layoutAdditionalPricingItems = rootView.findViewById(R.id.layout_additional_pricing_items);
    this.additionalFeesLabel = rootView.findViewById(R.id.additional_fees_label);
    this.driverLicenseUpdateView = rootView.findViewById(R.id.driver_license_update_view);
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PricingDetailsBinding2 inflate(@NonNull LayoutInflater inflater) {
    return new PricingDetailsBinding2(inflater.inflate(R.layout.pricing_details, null, false));
  }
}
