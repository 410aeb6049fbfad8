/*
 * Shows one vehicle's plate, fuel percentage, display name, motor-type icon and remaining range in
 * an inflated layout whose child views are bound by ButterKnife. The two-argument constructor
 * applies text colors and icons from styled attributes. setContent fills in the plate and the
 * percentage directly. It then asks AvailableVehicleManager for the vehicle types, and the
 * callback finds the type that matches the vehicle and sets the name, icon and range.
 */
package com.lordedex.massiv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lordedex.api.impl.responses.Vehicle;
import com.lordedex.api.impl.responses.VehicleType;
import com.toyotaconnected.share.R;

import app.config.UnitLocale;
import app.config.VehicleRangeFormatter;

import java.util.List;

import kotlin.Unit;
import app.availability.AvailableVehicleManager;

public class VehicleInfoView extends BaseCustomView {

    @BindView(R.id.tv_license_plate)
    TextView vehicleLicenseNumber;

    @BindView(R.id.tv_vehicle_name)
    TextView vehicleName;

    @BindView(R.id.iv_gas)
    ImageView imageViewGas;

    @BindView(R.id.iv_electric)
    ImageView imageViewElectric;

    @BindView(R.id.iv_license_plate)
    ImageView imageViewLicensePlate;

    @BindView(R.id.tv_remaining_percentage)
    TextView textViewRemainingPercentage;

    @BindView(R.id.tv_range)
    TextView textViewRange;

    public VehicleInfoView(Context context) {
        super(context);
    }

    /**
     * Styles are applied only here, so the one-argument constructor keeps the layout's own colors
     * and icons. The bound views must already be set when this runs.
     */
    public VehicleInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttributes(attrs);
    }

    /**
     * Failure callback for the type fetch. Errors are ignored, so the name, icon and range keep
     * their previous values.
     */
    private static Unit onLoadError(com.lordedex.api.interfaces.Error error) {
        return null;
    }

    /**
     * When an attribute is absent, each value falls back to white text or to the dark drawable
     * named in its call. One color is shared by all four text views.
     */
    private void applyStyleAttributes(AttributeSet attrs) {
        TypedArray updatedAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.VehicleInfoView);
        try {
            int textColor = updatedAttributes.getColor(3, getResources().getColor(R.color.white));
            vehicleName.setTextColor(textColor);
            vehicleLicenseNumber.setTextColor(textColor);
            textViewRemainingPercentage.setTextColor(textColor);
            textViewRange.setTextColor(textColor);

            int imgLicensePlate = updatedAttributes.getResourceId(2, com.toyotaconnected.share.R.drawable.ico_license_plate_dark);
            imageViewLicensePlate.setImageResource(imgLicensePlate);

            int imgEvSymbol = updatedAttributes.getResourceId(0, com.toyotaconnected.share.R.drawable.ico_charge_dark);
            imageViewElectric.setImageResource(imgEvSymbol);

            int imgGasSymbol = updatedAttributes.getResourceId(1, com.toyotaconnected.share.R.drawable.ico_gas_dark);
            imageViewGas.setImageResource(imgGasSymbol);
        } finally {
            updatedAttributes.recycle();
        }
    }

    /**
     * ELECTRIC shows only the electric icon, and every other motor type shows only the gas icon.
     */
    private void showMotorTypeIcon(VehicleType.MotorType motorType) {
        if (motorType.equals(VehicleType.MotorType.ELECTRIC)) {
            imageViewGas.setVisibility(View.GONE);
            imageViewElectric.setVisibility(View.VISIBLE);
        } else {
            imageViewGas.setVisibility(View.VISIBLE);
            imageViewElectric.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates into this view with attachToRoot true, then binds the annotated fields against the
     * inflated root.
     */
    @Override
    protected void inflateBinding() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(com.toyotaconnected.share.R.layout.vehicle_info_view, this, true);
        ButterKnife.bind(this, view);
    }

    /**
     * Adapts the fetch callback to populateVehicleTypes and returns null for the Unit result.
     */
    private Unit handleVehicleTypes(Vehicle vehicle, List<VehicleType> vehicleTypes) {

        populateVehicleTypes(vehicle, vehicleTypes);
        return null;
    }

    @SuppressLint("StringFormatInvalid")
    public void setContent(Vehicle vehicle) {
        vehicleLicenseNumber.setText(vehicle.getLicensePlateNumber());
        // Without a fuel percentage the text view is left untouched, so a reused view keeps the
        // previous vehicle's value.
        if (vehicle.getFuelPercentage() != null) {
            int remainingPercentage = vehicle.getFuelPercentage().intValue();
            textViewRemainingPercentage.setText(getContext().getString(com.toyotaconnected.share.R.string.vehicle_selection_remaining_percentage,
                remainingPercentage));
        }

        // The name, icon and range are filled only from this fetch's success callback.
        AvailableVehicleManager.INSTANCE.fetchVehicleTypes(VehicleInfoView::onLoadError,
            vehicleTypes -> handleVehicleTypes(vehicle, vehicleTypes));
    }

    /**
     * Every type is checked and the loop never exits early, so if several types match, the last
     * one's name and icon stay. A matching type without a motor type sets only the name. A null
     * formatted range empties the range text rather than keeping the old value.
     */
    private void populateVehicleTypes(Vehicle vehicle, List<VehicleType> vehicleTypes) {
        for (VehicleType vehicleType : vehicleTypes) {
            if (vehicle.isOf(vehicleType)) {
                vehicleName.setText(vehicleType.getVehicleDisplayName());
                if (vehicleType.getMotorType() != null) {
                    VehicleType.MotorType motorType = vehicleType.getMotorType();
                    showMotorTypeIcon(motorType);
                    UnitLocale locale = UnitLocale.getLocale();
                    String remainingRange = VehicleRangeFormatter.INSTANCE.format(getContext(), vehicle, motorType, locale);
                    if (remainingRange != null) {
                        textViewRange.setText(remainingRange);
                    } else {
                        textViewRange.setText("");
                    }
                }
            }
        }
    }
}
