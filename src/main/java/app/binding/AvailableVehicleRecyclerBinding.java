/*
 * Holds a bound reference to a horizontal vehicle-type list inside a LinearLayout root. Only bind
 * is offered here, so the view tree must already exist. bind looks the list up by id and either
 * returns a binding or throws naming the id it could not find.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.lordedex.massiv.view.SmoothScrollHorizontalRecyclerView;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class AvailableVehicleRecyclerBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SmoothScrollHorizontalRecyclerView vehicleRecycler;

  private AvailableVehicleRecyclerBinding(@NonNull LinearLayout rootView,
      @NonNull SmoothScrollHorizontalRecyclerView vehicleRecycler) {
    this.rootView = rootView;
    this.vehicleRecycler = vehicleRecycler;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AvailableVehicleRecyclerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the only required child. If it is absent, control leaves the labeled block and the
      // throw below reports this id.
      id = R.id.recycler_available_vehicle_type;
      SmoothScrollHorizontalRecyclerView vehicleRecycler = ViewBindings.findChildViewById(rootView, id);
      if (vehicleRecycler == null) {
        break missingId;
      }

      // The cast requires the supplied root to be a LinearLayout; any other type raises a
      // ClassCastException instead of the missing-view error.
      return new AvailableVehicleRecyclerBinding((LinearLayout) rootView, vehicleRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
