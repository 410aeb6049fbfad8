/*
 * Binds an inflated vehicle-type info view by requiring an AvailableVehicleTypeView and two text
 * views under a ConstraintLayout root. The binding keeps only the root, so the lookups serve to
 * reject a layout that lacks any of the three children. Callers reach those children through the
 * root themselves.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lordedex.massiv.view.AvailableVehicleTypeView;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class VehicleTypeInfoBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The three child views reach the constructor only after bind has confirmed they exist; none of
   * them is stored.
   */
  private VehicleTypeInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AvailableVehicleTypeView availableVehicleReserved,
      @NonNull TextView businessDetails, @NonNull TextView vehicleInfo) {
    this.rootView = rootView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VehicleTypeInfoBinding bind(@NonNull View rootView) {
    // available_vehicle_reserved, business_details and vehicle_info are checked in that order, and
    // id keeps the one that failed for the exception message.
    int id;
    missingId: {
      id = R.id.available_vehicle_reserved;
      AvailableVehicleTypeView availableVehicleReserved = ViewBindings.findChildViewById(rootView, id);
      if (availableVehicleReserved == null) {
        break missingId;
      }

      id = R.id.business_details;
      TextView businessDetails = ViewBindings.findChildViewById(rootView, id);
      if (businessDetails == null) {
        break missingId;
      }

      id = R.id.vehicle_info;
      TextView vehicleInfo = ViewBindings.findChildViewById(rootView, id);
      if (vehicleInfo == null) {
        break missingId;
      }

      // The cast requires rootView to be a ConstraintLayout; any other type throws
      // ClassCastException.
      return new VehicleTypeInfoBinding((ConstraintLayout) rootView, availableVehicleReserved,
          businessDetails, vehicleInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
