/*
 * Binds the rental details bottom sheet layout, whose root is a ConstraintLayout. inflate builds
 * it and passes the root to bind, which looks up eighteen children by id in a fixed order. Seven
 * of them, the titles and the scroll bar, must be present but are not kept. The binding exposes
 * the remaining buttons, image and texts, plus a nested binding for the payment card view. The
 * first absent view ends binding with a NullPointerException carrying its resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lordedex.massiv.view.MaterialDebouncingButton;
import com.toyotaconnected.share.R;

public final class RentalDetailsBottomSheetBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final MaterialDebouncingButton scheduleButton;

  @NonNull
  public final TextView pickupText;

  @NonNull
  public final TextView rentalEstimate;

  @NonNull
  public final TextView rentalLength;

  /**
   * Not a view but the binding that DefaultPaymentCardBinding.bind produces for the
   * reserve_default_payment_card_view subtree; that card's own children are reached through it.
   */
  @NonNull
  public final DefaultPaymentCardBinding reservePaymentCard;

  @NonNull
  public final TextView returnText;

  @NonNull
  public final TextView stationAddress;

  @NonNull
  public final TextView stationName;

  @NonNull
  public final ImageView vehicleImage;

  @NonNull
  public final TextView vehicleName;

  /**
   * Of the eighteen lookups passed in, eleven are stored; estimateTitle, locationTitle,
   * pickupTitle, rentalDetailsTitle, returnTitle, scrollBar and vehicleTitle only have to exist.
   */
  private RentalDetailsBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backButton, @NonNull MaterialDebouncingButton scheduleButton,
      @NonNull TextView estimateTitle, @NonNull TextView locationTitle, @NonNull TextView pickupText,
      @NonNull TextView pickupTitle, @NonNull TextView rentalDetailsTitle,
      @NonNull TextView rentalEstimate, @NonNull TextView rentalLength,
      @NonNull DefaultPaymentCardBinding reservePaymentCard, @NonNull TextView returnText,
      @NonNull TextView returnTitle, @NonNull View scrollBar, @NonNull TextView stationAddress,
      @NonNull TextView stationName, @NonNull ImageView vehicleImage,
      @NonNull TextView vehicleName, @NonNull TextView vehicleTitle) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.scheduleButton = scheduleButton;
    this.pickupText = pickupText;
    this.rentalEstimate = rentalEstimate;
    this.rentalLength = rentalLength;
    this.reservePaymentCard = reservePaymentCard;
    this.returnText = returnText;
    this.stationAddress = stationAddress;
    this.stationName = stationName;
    this.vehicleImage = vehicleImage;
    this.vehicleName = vehicleName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RentalDetailsBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the layout root, not the parent, reaches bind; attaching happens next
    // if requested.
    View root = inflater.inflate(R.layout.rental_details_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RentalDetailsBottomSheetBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Lookups follow the constructor's parameter order, and id is reassigned before each one so
    // the failure path reports the latest id.
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.button_schedule;
      MaterialDebouncingButton scheduleButton = ViewBindings.findChildViewById(rootView, id);
      if (scheduleButton == null) {
        break missingId;
      }

      // The first of the presence-only checks: this title is never stored, but its absence still
      // fails the whole bind.
      id = R.id.estimate_title;
      TextView estimateTitle = ViewBindings.findChildViewById(rootView, id);
      if (estimateTitle == null) {
        break missingId;
      }

      id = R.id.location_title;
      TextView locationTitle = ViewBindings.findChildViewById(rootView, id);
      if (locationTitle == null) {
        break missingId;
      }

      id = R.id.pickup_text;
      TextView pickupText = ViewBindings.findChildViewById(rootView, id);
      if (pickupText == null) {
        break missingId;
      }

      id = R.id.pickup_title;
      TextView pickupTitle = ViewBindings.findChildViewById(rootView, id);
      if (pickupTitle == null) {
        break missingId;
      }

      id = R.id.rental_details_title;
      TextView rentalDetailsTitle = ViewBindings.findChildViewById(rootView, id);
      if (rentalDetailsTitle == null) {
        break missingId;
      }

      id = R.id.rental_estimate;
      TextView rentalEstimate = ViewBindings.findChildViewById(rootView, id);
      if (rentalEstimate == null) {
        break missingId;
      }

      id = R.id.rental_length;
      TextView rentalLength = ViewBindings.findChildViewById(rootView, id);
      if (rentalLength == null) {
        break missingId;
      }

      id = R.id.reserve_default_payment_card_view;
      // Typed as a plain View because it is only handed on to the card's own binding on the next
      // step.
      View reservePaymentCard = ViewBindings.findChildViewById(rootView, id);
      if (reservePaymentCard == null) {
        break missingId;
      }
      // Runs before the remaining lookups and is not wrapped in any handler, so anything this
      // nested bind throws leaves this method before return_text and the later ids are checked.
      DefaultPaymentCardBinding binding_reservePaymentCard = DefaultPaymentCardBinding.bind(reservePaymentCard);

      id = R.id.return_text;
      TextView returnText = ViewBindings.findChildViewById(rootView, id);
      if (returnText == null) {
        break missingId;
      }

      id = R.id.return_title;
      TextView returnTitle = ViewBindings.findChildViewById(rootView, id);
      if (returnTitle == null) {
        break missingId;
      }

      // scroll_bar may be any View type; only its presence is checked.
      id = R.id.scroll_bar;
      View scrollBar = ViewBindings.findChildViewById(rootView, id);
      if (scrollBar == null) {
        break missingId;
      }

      id = R.id.station_address;
      TextView stationAddress = ViewBindings.findChildViewById(rootView, id);
      if (stationAddress == null) {
        break missingId;
      }

      id = R.id.station_name;
      TextView stationName = ViewBindings.findChildViewById(rootView, id);
      if (stationName == null) {
        break missingId;
      }

      id = R.id.vehicle_image;
      ImageView vehicleImage = ViewBindings.findChildViewById(rootView, id);
      if (vehicleImage == null) {
        break missingId;
      }

      id = R.id.vehicle_name;
      TextView vehicleName = ViewBindings.findChildViewById(rootView, id);
      if (vehicleName == null) {
        break missingId;
      }

      id = R.id.vehicle_title;
      TextView vehicleTitle = ViewBindings.findChildViewById(rootView, id);
      if (vehicleTitle == null) {
        break missingId;
      }

      // All lookups have succeeded; the reserve card goes in as its nested binding rather than the
      // raw view found for it, matching the field type.
      return new RentalDetailsBottomSheetBinding((ConstraintLayout) rootView, backButton,
          scheduleButton, estimateTitle, locationTitle, pickupText, pickupTitle,
          rentalDetailsTitle, rentalEstimate, rentalLength, binding_reservePaymentCard, returnText,
          returnTitle, scrollBar, stationAddress, stationName, vehicleImage, vehicleName,
          vehicleTitle);
    }
    // For example, a layout missing only vehicle_title passes seventeen checks and the nested card
    // bind, then throws naming vehicle_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
