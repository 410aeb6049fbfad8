/*
 * Binds one available-vehicle-type item laid out in a LinearLayout and keeps its icon and type
 * name as public fields. bind checks three children in a fixed order and stops at the first one
 * missing. inflate creates the layout without attaching it, adds it to the parent on request, then
 * delegates to bind, so both entry points end in the same checks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class AvailableVehicleTypeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView vehicleTypeIcon;

  @NonNull
  public final TextView typeNameText;

  private AvailableVehicleTypeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView vehicleTypeIcon, @NonNull TextView estimateText,
      @NonNull TextView typeNameText) {
    this.rootView = rootView;
    this.vehicleTypeIcon = vehicleTypeIcon;
    this.typeNameText = typeNameText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AvailableVehicleTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the parent out of the returned value: the inflated root comes back, and
    // only the parent's layout parameters are applied. A true attachToParent then needs a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.available_vehicle_type_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AvailableVehicleTypeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup overwrites id before it runs. If the icon and estimate are found but the name is
    // not, the error below reports tv_available_vehicle_type_name rather than an earlier id.
    missingId: {
      id = R.id.iv_vehicle_type;
      ImageView vehicleTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (vehicleTypeIcon == null) {
        break missingId;
      }

      id = R.id.tv_available_vehicle_estimate;
      TextView estimateText = ViewBindings.findChildViewById(rootView, id);
      if (estimateText == null) {
        break missingId;
      }

      id = R.id.tv_available_vehicle_type_name;
      TextView typeNameText = ViewBindings.findChildViewById(rootView, id);
      if (typeNameText == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new AvailableVehicleTypeBinding((LinearLayout) rootView, vehicleTypeIcon, estimateText,
          typeNameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
