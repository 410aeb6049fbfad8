/*
 * Gives typed access to a vehicle card's views: name, license number and range texts, a GPS icon,
 * a default image and a header container. It has only bind, so the card view must already exist,
 * and it keeps no root reference. bind checks ten ids in a fixed order, including an animation
 * view, a divider and two more image views. It throws on the first one missing.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lordedex.massiv.view.BleAnimationView;
import com.toyotaconnected.share.R;

public final class SrVehicleCardBinding {
  /**
   * Bound to img_sr_rental_vehicle_image, not an id matching the field name. Likewise
   * srhSrVehicleCardHeaderViewParent is bound to sr_vehicle_card_header_view_parent.
   */
  @NonNull
  public final ImageView imgSrDefaultImage;

  @NonNull
  public final ImageView ivGps;

  @NonNull
  public final RelativeLayout srhSrVehicleCardHeaderViewParent;

  @NonNull
  public final TextView vehicleLicenseNumber;

  @NonNull
  public final TextView vehicleName;

  @NonNull
  public final TextView vehicleRange;

  private SrVehicleCardBinding(@NonNull View rootView, @NonNull BleAnimationView bleAnimationView,
      @NonNull View divider, @NonNull ImageView imgSrDefaultImage, @NonNull ImageView ivGps,
      @NonNull RelativeLayout srhSrVehicleCardHeaderViewParent,
      @NonNull ImageView srvSrAssociatedImage, @NonNull TextView vehicleLicenseNumber,
      @NonNull TextView vehicleName, @NonNull TextView vehicleRange,
      @NonNull ImageView vehicleRangeDetailIcon) {
    this.imgSrDefaultImage = imgSrDefaultImage;
    this.ivGps = ivGps;
    this.srhSrVehicleCardHeaderViewParent = srhSrVehicleCardHeaderViewParent;
    this.vehicleLicenseNumber = vehicleLicenseNumber;
    this.vehicleName = vehicleName;
    this.vehicleRange = vehicleRange;
  }

  /**
   * rootView is used as a plain View and never cast, so unlike the other bindings its type is not
   * checked; only the presence of the ten children matters.
   */
  @NonNull
  public static SrVehicleCardBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.ble_animation_view;
      BleAnimationView bleAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (bleAnimationView == null) {
        break missingId;
      }

      id = R.id.divider_view;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.img_sr_rental_vehicle_image;
      ImageView imgSrDefaultImage = ViewBindings.findChildViewById(rootView, id);
      if (imgSrDefaultImage == null) {
        break missingId;
      }

      id = R.id.iv_gps;
      ImageView ivGps = ViewBindings.findChildViewById(rootView, id);
      if (ivGps == null) {
        break missingId;
      }

      id = R.id.sr_vehicle_card_header_view_parent;
      RelativeLayout srhSrVehicleCardHeaderViewParent = ViewBindings.findChildViewById(rootView, id);
      if (srhSrVehicleCardHeaderViewParent == null) {
        break missingId;
      }

      // The view with id transparentBack is taken as an ImageView, and whiteBack is handled the
      // same way below; both must exist for bind to return.
      id = R.id.transparentBack;
      ImageView srvSrAssociatedImage = ViewBindings.findChildViewById(rootView, id);
      if (srvSrAssociatedImage == null) {
        break missingId;
      }

      // These three ids use camel case, unlike the snake case ids above, and a failure message
      // shows them with the same spelling.
      id = R.id.vehicleLicenseNumber;
      TextView vehicleLicenseNumber = ViewBindings.findChildViewById(rootView, id);
      if (vehicleLicenseNumber == null) {
        break missingId;
      }

      id = R.id.vehicleName;
      TextView vehicleName = ViewBindings.findChildViewById(rootView, id);
      if (vehicleName == null) {
        break missingId;
      }

      id = R.id.vehicleRange;
      TextView vehicleRange = ViewBindings.findChildViewById(rootView, id);
      if (vehicleRange == null) {
        break missingId;
      }

      id = R.id.whiteBack;
      ImageView vehicleRangeDetailIcon = ViewBindings.findChildViewById(rootView, id);
      if (vehicleRangeDetailIcon == null) {
        break missingId;
      }

      return new SrVehicleCardBinding(rootView, bleAnimationView, divider, imgSrDefaultImage, ivGps,
          srhSrVehicleCardHeaderViewParent, srvSrAssociatedImage, vehicleLicenseNumber, vehicleName,
          vehicleRange, vehicleRangeDetailIcon);
    }
    // Reached only after a break, so id names the first absent view. If ble_animation_view is
    // absent, no later id is looked up and that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
