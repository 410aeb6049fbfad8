/*
 * Binds a vehicle-specs block of range and seat icons, labels and values, exposing the range icon
 * and the two value texts. bind accepts any View as root and checks six children in order: two
 * icons, then label and value pairs. The binding is built only when all six are found; otherwise
 * the first missing id is thrown by name.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class VehicleSpecsBinding {
  @NonNull
  public final ImageView rangeIcon;

  @NonNull
  public final TextView rangeValueText;

  @NonNull
  public final TextView seatsValueText;

  /**
   * Arguments follow bind's lookup order. Several share a type, four of them TextViews, so a
   * swapped argument in bind's call would compile but attach the wrong view to a field.
   */
  private VehicleSpecsBinding(@NonNull View rootView, @NonNull ImageView rangeIcon,
      @NonNull ImageView seatsIcon, @NonNull TextView rangeLabel,
      @NonNull TextView rangeValueText, @NonNull TextView seatsLabel,
      @NonNull TextView seatsValueText) {
    this.rangeIcon = rangeIcon;
    this.rangeValueText = rangeValueText;
    this.seatsValueText = seatsValueText;
  }

  @NonNull
  public static VehicleSpecsBinding bind(@NonNull View rootView) {
    int id;
    // Every failed check breaks here, skipping the constructor with id left at the failed lookup.
    missingId: {
      id = R.id.iv_range;
      ImageView rangeIcon = ViewBindings.findChildViewById(rootView, id);
      if (rangeIcon == null) {
        break missingId;
      }

      id = R.id.iv_seats;
      ImageView seatsIcon = ViewBindings.findChildViewById(rootView, id);
      if (seatsIcon == null) {
        break missingId;
      }

      id = R.id.tv_range;
      TextView rangeLabel = ViewBindings.findChildViewById(rootView, id);
      if (rangeLabel == null) {
        break missingId;
      }

      id = R.id.tv_range_amount;
      TextView rangeValueText = ViewBindings.findChildViewById(rootView, id);
      if (rangeValueText == null) {
        break missingId;
      }

      id = R.id.tv_seats;
      TextView seatsLabel = ViewBindings.findChildViewById(rootView, id);
      if (seatsLabel == null) {
        break missingId;
      }

      // Worked case: if the other five views are found but this one is not, id equals
      // tv_seats_amount when control leaves the block, and that name goes into the message.
      id = R.id.tv_seats_amount;
      TextView seatsValueText = ViewBindings.findChildViewById(rootView, id);
      if (seatsValueText == null) {
        break missingId;
      }

      // No cast is applied, so the root can be any View type.
      return new VehicleSpecsBinding(rootView, rangeIcon, seatsIcon, rangeLabel, rangeValueText,
          seatsLabel, seatsValueText);
    }
    // getResourceName renders the failing id as package:id/name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
