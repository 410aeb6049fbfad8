/*
 * Binds the reservation screen layout, whose RelativeLayout root holds a control strip, a cancel
 * icon, cancel, damage, QR code and unlock rows, and a rental bottom sheet. inflate creates the
 * layout and hands its root to bind. bind looks up seven child ids in order and then uses the root
 * itself as the reservation container. Every view passed to the constructor is kept as a public
 * field, so callers reach them directly after a single bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.lordedex.massiv.view.RentalBottomSheet;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class ReservationViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout control;

  @NonNull
  public final ImageView cancelReservationIcon;

  @NonNull
  public final LinearLayout cancelLayout;

  @NonNull
  public final LinearLayout damageLayout;

  @NonNull
  public final LinearLayout reservationQrCodeLayout;

  @NonNull
  public final LinearLayout unlockLayout;

  @NonNull
  public final RentalBottomSheet rentalBottomSheet;

  /**
   * Refers to the same object as the root returned by getRootView, not to a separate child.
   */
  @NonNull
  public final RelativeLayout reservationContainer;

  private ReservationViewBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout control,
      @NonNull ImageView cancelReservationIcon, @NonNull LinearLayout cancelLayout,
      @NonNull LinearLayout damageLayout, @NonNull LinearLayout reservationQrCodeLayout,
      @NonNull LinearLayout unlockLayout, @NonNull RentalBottomSheet rentalBottomSheet,
      @NonNull RelativeLayout reservationContainer) {
    this.rootView = rootView;
    this.control = control;
    this.cancelReservationIcon = cancelReservationIcon;
    this.cancelLayout = cancelLayout;
    this.damageLayout = damageLayout;
    this.reservationQrCodeLayout = reservationQrCodeLayout;
    this.unlockLayout = unlockLayout;
    this.rentalBottomSheet = rentalBottomSheet;
    this.reservationContainer = reservationContainer;
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ReservationViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the returned view as this layout's root, so the
    // RelativeLayout casts in bind apply to it and not to the parent.
    View root = inflater.inflate(R.layout.reservation_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReservationViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // If any lookup returns null, break exits this block and execution continues at the throw with
    // id set to the failing lookup.
    missingId: {
      id = R.id.control;
      LinearLayout control = ViewBindings.findChildViewById(rootView, id);
      if (control == null) {
        break missingId;
      }

      id = R.id.iv_cancel_reservation;
      ImageView cancelReservationIcon = ViewBindings.findChildViewById(rootView, id);
      if (cancelReservationIcon == null) {
        break missingId;
      }

      id = R.id.layout_cancel;
      LinearLayout cancelLayout = ViewBindings.findChildViewById(rootView, id);
      if (cancelLayout == null) {
        break missingId;
      }

      id = R.id.layout_damage;
      LinearLayout damageLayout = ViewBindings.findChildViewById(rootView, id);
      if (damageLayout == null) {
        break missingId;
      }

      id = R.id.layout_reservation_qr_code;
      LinearLayout reservationQrCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (reservationQrCodeLayout == null) {
        break missingId;
      }

      id = R.id.layout_unlock;
      LinearLayout unlockLayout = ViewBindings.findChildViewById(rootView, id);
      if (unlockLayout == null) {
        break missingId;
      }

      id = R.id.rental_bottom_sheet;
      RentalBottomSheet rentalBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (rentalBottomSheet == null) {
        break missingId;
      }

      // No lookup is needed because the container is the root itself. The cast throws
      // ClassCastException unless the layout's root is a RelativeLayout.
      RelativeLayout reservationContainer = (RelativeLayout) rootView;

      return new ReservationViewBinding((RelativeLayout) rootView, control, cancelReservationIcon,
          cancelLayout, damageLayout, reservationQrCodeLayout, unlockLayout, rentalBottomSheet,
          reservationContainer);
    }
    // For example, a layout lacking layout_damage arrives here with id set to R.id.layout_damage,
    // and the exception message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
