/*
 * Wraps an already inflated view tree. bind takes its root, finds six required children by id, and
 * returns an object exposing them as final fields. There is no inflate or getRoot here, so the
 * caller creates the view and keeps the root itself. Lookups search below the root rather than
 * matching the root, and the first missing child aborts with a NullPointerException naming its id.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lordedex.massiv.view.BleAnimationView;
import com.lordedex.massiv.view.VehicleInfoView;
import com.toyotaconnected.share.R;

public final class LiveRentalVehicleBinding {
  @NonNull
  public final BleAnimationView bleAnimationView;

  @NonNull
  public final ImageView rentalVehicleImage;

  @NonNull
  public final ScrollView liveRentalScroll;

  @NonNull
  public final TextView rentalVehicleDescription;

  @NonNull
  public final TextView rentalVehicleTitle;

  @NonNull
  public final VehicleInfoView vehicleLiveRentalInfo;

  /**
   * rootView is not stored; only the six children are kept.
   */
  private LiveRentalVehicleBinding(@NonNull View rootView,
      @NonNull BleAnimationView bleAnimationView, @NonNull ImageView rentalVehicleImage,
      @NonNull ScrollView liveRentalScroll, @NonNull TextView rentalVehicleDescription,
      @NonNull TextView rentalVehicleTitle, @NonNull VehicleInfoView vehicleLiveRentalInfo) {
    this.bleAnimationView = bleAnimationView;
    this.rentalVehicleImage = rentalVehicleImage;
    this.liveRentalScroll = liveRentalScroll;
    this.rentalVehicleDescription = rentalVehicleDescription;
    this.rentalVehicleTitle = rentalVehicleTitle;
    this.vehicleLiveRentalInfo = vehicleLiveRentalInfo;
  }

  /**
   * rootView is never cast, so any View type works as long as all six ids resolve beneath it.
   */
  @NonNull
  public static LiveRentalVehicleBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Checks run in field order, starting with ble_animation_view; id keeps the last one tried so
    // the failure path can name it.
    missingId: {
      id = R.id.ble_animation_view;
      BleAnimationView bleAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (bleAnimationView == null) {
        break missingId;
      }

      id = R.id.img_rental_vehicle_image;
      ImageView rentalVehicleImage = ViewBindings.findChildViewById(rootView, id);
      if (rentalVehicleImage == null) {
        break missingId;
      }

      id = R.id.sv_live_rental_vehicle;
      ScrollView liveRentalScroll = ViewBindings.findChildViewById(rootView, id);
      if (liveRentalScroll == null) {
        break missingId;
      }

      id = R.id.tv_rental_vehicle_description;
      TextView rentalVehicleDescription = ViewBindings.findChildViewById(rootView, id);
      if (rentalVehicleDescription == null) {
        break missingId;
      }

      id = R.id.tv_rental_vehicle_title;
      TextView rentalVehicleTitle = ViewBindings.findChildViewById(rootView, id);
      if (rentalVehicleTitle == null) {
        break missingId;
      }

      id = R.id.vehicle_live_rental_info;
      VehicleInfoView vehicleLiveRentalInfo = ViewBindings.findChildViewById(rootView, id);
      if (vehicleLiveRentalInfo == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null, which is what backs the @NonNull on
      // every field.
      return new LiveRentalVehicleBinding(rootView, bleAnimationView, rentalVehicleImage,
          liveRentalScroll, rentalVehicleDescription, rentalVehicleTitle, vehicleLiveRentalInfo);
    }
    // For example, a tree lacking only tv_rental_vehicle_title gets through the first four checks
    // and throws with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
