/*
 * A vehicle card for the rating screen that shows a vehicle's photo, license plate and type
 * display name. setVehicle loads the photo asynchronously with a silhouette placeholder and sets
 * the plate at once. The name is filled in later by a callback from the vehicle-type fetch, which
 * matches the vehicle against each type.
 */
package com.lordedex.massiv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lordedex.api.impl.responses.Vehicle;
import com.lordedex.api.impl.responses.VehicleType;
import com.toyotaconnected.share.R;

import app.availability.AvailableVehicleManager;

import java.util.List;

import kotlin.Unit;

import com.squareup.picasso.Picasso;

public class RateRentalVehicleCardView extends BaseCustomView {


    @BindView(R.id.tv_vehicle_name)
    TextView tvVehicleName;

    @BindView(R.id.iv_vehicle_thumbnail)
    ImageView ivVehicleThumbnail;

    @BindView(R.id.tv_vehicle_license)
    TextView tvVehicleLicense;

    public RateRentalVehicleCardView(Context context) {
        super(context);
    }

    public RateRentalVehicleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void inflateBinding() {
        ButterKnife.bind(this, LayoutInflater.from(getContext()).inflate(R.layout.rate_rental_vehicle_card_view, this, true));
    }

    public void setVehicle(Vehicle vehicle) {
        String vehicleUrl = vehicle.getVehiclePicAbsoluteUrl();
        // Despite its name, this variable holds the license plate number, which is shown in
        // tvVehicleLicense.
        String vehicleTypeDisplayCode = vehicle.getLicensePlateNumber();

        // Picasso shows the silhouette placeholder until the image at vehicleUrl has loaded.
        Picasso.with(getContext())
                .load(vehicleUrl)
                .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.car_silhouette))
                .into(ivVehicleThumbnail);

        // Errors while fetching vehicle types are ignored.
        AvailableVehicleManager.INSTANCE.fetchVehicleTypes(error -> onVehicleTypesError(error), vehicleTypes -> updateVehicleName(vehicle, vehicleTypes));

        // The plate is set at once, while the name appears only when the vehicle-type callback
        // runs. If that fetch fails or no type matches, the name keeps whatever text the layout
        // had.
        tvVehicleLicense.setText(vehicleTypeDisplayCode);
    }

    private Unit updateVehicleName(Vehicle vehicle, List<VehicleType> vehicleTypes) {
        // The loop does not stop at the first match, so if several types match, the last one sets
        // the name.
        for (VehicleType vehicleType : vehicleTypes) {
            if (vehicle.isOf(vehicleType)) {
                tvVehicleName.setText(vehicleType.getVehicleDisplayName());
            }
        }
        // Returns null as the Unit value the callback's signature requires.
        return null;
    }

    /**
     * Does nothing with the error, so a failed fetch leaves the vehicle name unchanged.
     */
    private static Unit onVehicleTypesError(com.lordedex.api.interfaces.Error error) {
        return null;
    }
}
