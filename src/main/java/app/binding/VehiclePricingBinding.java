/*
 * Binds a vehicle pricing header from an already inflated view. bind looks up a top LinearLayout,
 * a vehicle image and two text views by id in a fixed order, and stores each in a public final
 * field. It throws a NullPointerException naming the first id it cannot find. The root is taken as
 * a plain View and never cast.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.toyotaconnected.share.R;

public final class VehiclePricingBinding {
    @NonNull
    public final LinearLayout layoutTop;
    @NonNull
    public final ImageView pricingDetailsVehicle;
    @NonNull
    public final TextView tvPricingVehicleLicense;
    @NonNull
    public final TextView tvPricingVehicleMake;

    private VehiclePricingBinding(@NonNull View rootView,
                                  @NonNull LinearLayout layoutTop,
                                  @NonNull ImageView pricingDetailsVehicle,
                                  @NonNull TextView tvPricingVehicleLicense,
                                  @NonNull TextView tvPricingVehicleMake) {
        this.layoutTop = layoutTop;
        this.pricingDetailsVehicle = pricingDetailsVehicle;
        this.tvPricingVehicleLicense = tvPricingVehicleLicense;
        this.tvPricingVehicleMake = tvPricingVehicleMake;
    }

    @NonNull
    public static VehiclePricingBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        // id is assigned before every lookup, so a break carries the missing id out. For example,
        // if layout_top and pricing_details_vehicle are found but tv_pricing_vehicle_license is
        // absent, the error names that license view, and tv_pricing_vehicle_make is never
        // searched.
        missingId: {
            id = R.id.layout_top;
            LinearLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
            if (layoutTop == null) {
                break missingId;
            }

            id = R.id.pricing_details_vehicle;
            // The local names differ from the field names, but the constructor's argument order
            // maps imageViewVehicle to pricingDetailsVehicle and tvVehicleLicense to
            // tvPricingVehicleLicense.
            ImageView imageViewVehicle = ViewBindings.findChildViewById(rootView, id);
            if (imageViewVehicle == null) {
                break missingId;
            }

            id = R.id.tv_pricing_vehicle_license;
            TextView tvVehicleLicense = ViewBindings.findChildViewById(rootView, id);
            if (tvVehicleLicense == null) {
                break missingId;
            }

            id = R.id.tv_pricing_vehicle_make;
            TextView tvPricingVehicleMake = ViewBindings.findChildViewById(rootView, id);
            if (tvPricingVehicleMake == null) {
                break missingId;
            }

            return new VehiclePricingBinding(rootView, layoutTop, imageViewVehicle,
                    tvVehicleLicense, tvPricingVehicleMake);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
