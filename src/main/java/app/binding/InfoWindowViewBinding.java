/*
 * Binds an info window layout whose ConstraintLayout root must contain a walking icon, a container
 * layout, two parking text views, an address text and a time text. bind checks all six children in
 * order and throws on the first missing one. inflate requires a non-null parent for layout params
 * and attaches only when asked. The resulting object holds five content views but no reference to
 * the root, so callers keep the view they inflated or bound.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class InfoWindowViewBinding {

  @NonNull
  public final TextView addressText;

  @NonNull
  public final ImageView walkingIcon;

  @NonNull
  public final TextView parkingArea;

  @NonNull
  public final TextView parkingDetails;

  @NonNull
  public final TextView timeText;

  private InfoWindowViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivWalking, @NonNull ConstraintLayout layoutInfowindowContainer,
      @NonNull TextView parkingArea, @NonNull TextView parkingDetails,
      @NonNull TextView tvAddress, @NonNull TextView tvTime) {
    this.addressText = tvAddress;
    this.walkingIcon = ivWalking;
    this.parkingArea = parkingArea;
    this.parkingDetails = parkingDetails;
    this.timeText = tvTime;
  }

  @NonNull
  public static InfoWindowViewBinding bind(@NonNull View rootView) {
    // id tracks the current lookup so a missing view can be reported by its resource name.
    int id;
    // The six lookups run in a fixed order, and later ones are never tried once one fails. If
    // tv_address is missing, the four earlier lookups have already passed and the error names
    // tv_address, even when tv_time is missing as well.
    missingId: {
      id = R.id.iv_walking;
      ImageView ivWalking = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivWalking == null) {
        break missingId;
      }

      id = R.id.layout_infowindow_container;
      ConstraintLayout layoutInfowindowContainer =
          (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutInfowindowContainer == null) {
        break missingId;
      }

      id = R.id.parking_area;
      TextView parkingArea = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (parkingArea == null) {
        break missingId;
      }

      id = R.id.parking_details;
      TextView parkingDetails = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (parkingDetails == null) {
        break missingId;
      }

      id = R.id.tv_address;
      TextView tvAddress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout at the top of the layout. The constructor keeps
      // only the text and image views it is given.
      return new InfoWindowViewBinding((ConstraintLayout) rootView, ivWalking,
          layoutInfowindowContainer, parkingArea, parkingDetails, tvAddress, tvTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static InfoWindowViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. attachToRoot
    // false makes inflate return the info window root rather than the parent.
    View root = inflater.inflate(R.layout.info_window_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
