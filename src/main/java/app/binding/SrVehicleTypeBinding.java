/*
 * Inflates or wraps sr_vehicle_type and keeps typed references to its divider, vehicle-type image
 * and name text. The root is kept as a plain View and never cast, so any view type can serve as
 * the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.toyotaconnected.share.R;

/** A vehicle type's header row over the stations that have it: divider, picture and name. */
public final class SrVehicleTypeBinding {

  @NonNull
  private final View rootView;

  @NonNull
  public final View dividerView;

  @NonNull
  public final ImageView ivVehicleType;

  @NonNull
  public final TextView tvVehicleTypeName;

  private SrVehicleTypeBinding(@NonNull View rootView, @NonNull View dividerView,
      @NonNull ImageView ivVehicleType, @NonNull TextView tvVehicleTypeName) {
    this.rootView = rootView;
    this.dividerView = dividerView;
    this.ivVehicleType = ivVehicleType;
    this.tvVehicleTypeName = tvVehicleTypeName;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SrVehicleTypeBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating without attaching returns the layout root itself; attachToParent true needs a
    // non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.sr_vehicle_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SrVehicleTypeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in this order and stop at the first miss; if rootView is not a ViewGroup,
      // findChildViewById returns null at once and the error names divider_view.
      id = R.id.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }
      id = R.id.iv_vehicle_type;
      ImageView ivVehicleType = ViewBindings.findChildViewById(rootView, id);
      if (ivVehicleType == null) {
        break missingId;
      }
      id = R.id.tv_vehicle_type_name;
      TextView tvVehicleTypeName = ViewBindings.findChildViewById(rootView, id);
      if (tvVehicleTypeName == null) {
        break missingId;
      }
      // rootView is passed through unchanged, so getRoot returns exactly the view given to bind.
      return new SrVehicleTypeBinding(rootView, dividerView, ivVehicleType, tvVehicleTypeName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
