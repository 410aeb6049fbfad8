/*
 * Binds the seven child views of VehicleInfoView by id into its fields and clears them again on
 * unbind, following ButterKnife's generated binder pattern.
 */
package com.lordedex.massiv.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toyotaconnected.share.R;

public class VehicleInfoView_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a repeated unbind is detected.
   */
  private VehicleInfoView target;

  /**
   * Each lookup throws an exception naming the field when the view is missing or has the wrong
   * type, so a layout mismatch shows up at bind time.
   */
  public VehicleInfoView_ViewBinding(VehicleInfoView target, View source) {
    this.target = target;

    target.vehicleLicenseNumber = Utils.findRequiredViewAsType(source, R.id.tv_license_plate, "field 'vehicleLicenseNumber'", TextView.class);
    target.vehicleName = Utils.findRequiredViewAsType(source, R.id.tv_vehicle_name, "field 'vehicleName'", TextView.class);
    target.imageViewGas = Utils.findRequiredViewAsType(source, R.id.iv_gas, "field 'imageViewGas'", ImageView.class);
    target.imageViewElectric = Utils.findRequiredViewAsType(source, R.id.iv_electric, "field 'imageViewElectric'", ImageView.class);
    target.imageViewLicensePlate = Utils.findRequiredViewAsType(source, R.id.iv_license_plate, "field 'imageViewLicensePlate'", ImageView.class);
    target.textViewRemainingPercentage = Utils.findRequiredViewAsType(source, R.id.tv_remaining_percentage, "field 'textViewRemainingPercentage'", TextView.class);
    target.textViewRange = Utils.findRequiredViewAsType(source, R.id.tv_range, "field 'textViewRange'", TextView.class);
  }

  /**
   * Can run only once. The first call drops the target and nulls its fields, and a second call
   * throws IllegalStateException.
   */
  @Override
  public void unbind() {
    VehicleInfoView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vehicleLicenseNumber = null;
    target.vehicleName = null;
    target.imageViewGas = null;
    target.imageViewElectric = null;
    target.imageViewLicensePlate = null;
    target.textViewRemainingPercentage = null;
    target.textViewRange = null;
  }
}
