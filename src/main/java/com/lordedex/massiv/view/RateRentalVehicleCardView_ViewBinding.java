/*
 * Binds RateRentalVehicleCardView's name, thumbnail and license views from the inflated layout
 * when constructed, and each lookup throws if a view is missing or of the wrong type. unbind sets
 * those fields back to null.
 */
package com.lordedex.massiv.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toyotaconnected.share.R;

public class RateRentalVehicleCardView_ViewBinding implements Unbinder {
  private RateRentalVehicleCardView target;

  public RateRentalVehicleCardView_ViewBinding(RateRentalVehicleCardView target, View source) {
    this.target = target;

    target.tvVehicleName = Utils.findRequiredViewAsType(source, R.id.tv_vehicle_name, "field 'tvVehicleName'", TextView.class);
    target.ivVehicleThumbnail = Utils.findRequiredViewAsType(source, R.id.iv_vehicle_thumbnail, "field 'ivVehicleThumbnail'", ImageView.class);
    target.tvVehicleLicense = Utils.findRequiredViewAsType(source, R.id.tv_vehicle_license, "field 'tvVehicleLicense'", TextView.class);
  }

  @Override
  public void unbind() {
    RateRentalVehicleCardView target = this.target;
    // A null target means the bindings were already cleared, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVehicleName = null;
    target.ivVehicleThumbnail = null;
    target.tvVehicleLicense = null;
  }
}
