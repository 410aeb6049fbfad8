/*
 * Inflates or wraps upcoming_trip_detail, whose root is a ScrollView, and holds typed references
 * to sixteen views inside it. inflate creates the tree and passes its root to bind. bind finds
 * each child by id in a fixed order and returns a binding only when every child exists; otherwise
 * it throws a NullPointerException naming the first id that was not found.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.toyotaconnected.share.R;

/** Holds the views of upcoming_trip_detail. */
public final class UpcomingTripDetailBinding {

  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button tripDetailsButton;

  @NonNull
  public final ImageView editEndDate;

  /**
   * Typed only as View, so callers need a cast for any subtype method; the lookup in bind also
   * accepts any view class under this id.
   */
  @NonNull
  public final View addOnsHeader;

  @NonNull
  public final TextView textEndDate;

  @NonNull
  public final TextView textStation;

  @NonNull
  public final TextView textVehicleName;

  @NonNull
  public final TextView textFareEstimate;

  @NonNull
  public final TextView textReservationTitle;

  @NonNull
  public final TextView textStartDate;

  @NonNull
  public final TextView textAddOnName;

  @NonNull
  public final TextView textAddAddOn;

  @NonNull
  public final TextView textAddOnTerms;

  @NonNull
  public final TextView textDistanceNote;

  @NonNull
  public final ImageView imageVehicle;

  @NonNull
  public final ImageView imageBusinessLogo;

  @NonNull
  public final LinearLayout layoutAddOns;

  /**
   * Private, so a binding exists only after bind has found all sixteen views; each argument is
   * stored unchanged in the field of the same name.
   */
  private UpcomingTripDetailBinding(@NonNull ScrollView rootView, @NonNull Button tripDetailsButton, @NonNull ImageView editEndDate, @NonNull View addOnsHeader, @NonNull TextView textEndDate, @NonNull TextView textStation, @NonNull TextView textVehicleName, @NonNull TextView textFareEstimate, @NonNull TextView textReservationTitle, @NonNull TextView textStartDate, @NonNull TextView textAddOnName, @NonNull TextView textAddAddOn, @NonNull TextView textAddOnTerms, @NonNull TextView textDistanceNote, @NonNull ImageView imageVehicle, @NonNull ImageView imageBusinessLogo, @NonNull LinearLayout layoutAddOns) {
    this.rootView = rootView;
    this.tripDetailsButton = tripDetailsButton;
    this.editEndDate = editEndDate;
    this.addOnsHeader = addOnsHeader;
    this.textEndDate = textEndDate;
    this.textStation = textStation;
    this.textVehicleName = textVehicleName;
    this.textFareEstimate = textFareEstimate;
    this.textReservationTitle = textReservationTitle;
    this.textStartDate = textStartDate;
    this.textAddOnName = textAddOnName;
    this.textAddAddOn = textAddAddOn;
    this.textAddOnTerms = textAddOnTerms;
    this.textDistanceNote = textDistanceNote;
    this.imageVehicle = imageVehicle;
    this.imageBusinessLogo = imageBusinessLogo;
    this.layoutAddOns = layoutAddOns;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static UpcomingTripDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the inflated ScrollView rather than parent, and bind casts that view;
    // the manual addView below then attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.upcoming_trip_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpcomingTripDetailBinding bind(@NonNull View rootView) {
    // Tracks the id of the current lookup; it is the only value that survives a break out of the
    // block, and the error below turns it into a resource name.
    int id;
    missingId: {
      id = R.id.trip_details_button;
      // Each lookup searches rootView's children and their subtrees, not rootView itself; if
      // rootView is not a ViewGroup, this first lookup returns null and the error names
      // trip_details_button.
      Button tripDetailsButton = ViewBindings.findChildViewById(rootView, id);
      if (tripDetailsButton == null) {
        break missingId;
      }
      id = R.id.edit_end_date;
      ImageView editEndDate = ViewBindings.findChildViewById(rootView, id);
      if (editEndDate == null) {
        break missingId;
      }
      id = R.id.add_ons_header;
      // Any View subclass satisfies this lookup, while the typed lookups throw ClassCastException
      // at assignment if the view under their id has an incompatible class.
      View addOnsHeader = ViewBindings.findChildViewById(rootView, id);
      if (addOnsHeader == null) {
        break missingId;
      }
      id = R.id.text_end_date;
      TextView textEndDate = ViewBindings.findChildViewById(rootView, id);
      if (textEndDate == null) {
        break missingId;
      }
      id = R.id.text_station;
      TextView textStation = ViewBindings.findChildViewById(rootView, id);
      if (textStation == null) {
        break missingId;
      }
      id = R.id.text_vehicle_name;
      TextView textVehicleName = ViewBindings.findChildViewById(rootView, id);
      if (textVehicleName == null) {
        break missingId;
      }
      id = R.id.text_fare_estimate;
      TextView textFareEstimate = ViewBindings.findChildViewById(rootView, id);
      if (textFareEstimate == null) {
        break missingId;
      }
      id = R.id.text_reservation_title;
      TextView textReservationTitle = ViewBindings.findChildViewById(rootView, id);
      if (textReservationTitle == null) {
        break missingId;
      }
      id = R.id.text_start_date;
      TextView textStartDate = ViewBindings.findChildViewById(rootView, id);
      if (textStartDate == null) {
        break missingId;
      }
      id = R.id.text_add_on_name;
      TextView textAddOnName = ViewBindings.findChildViewById(rootView, id);
      if (textAddOnName == null) {
        break missingId;
      }
      id = R.id.text_add_add_on;
      TextView textAddAddOn = ViewBindings.findChildViewById(rootView, id);
      if (textAddAddOn == null) {
        break missingId;
      }
      id = R.id.text_add_on_terms;
      TextView textAddOnTerms = ViewBindings.findChildViewById(rootView, id);
      if (textAddOnTerms == null) {
        break missingId;
      }
      id = R.id.text_distance_note;
      TextView textDistanceNote = ViewBindings.findChildViewById(rootView, id);
      if (textDistanceNote == null) {
        break missingId;
      }
      id = R.id.image_vehicle;
      ImageView imageVehicle = ViewBindings.findChildViewById(rootView, id);
      if (imageVehicle == null) {
        break missingId;
      }
      id = R.id.image_business_logo;
      ImageView imageBusinessLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageBusinessLogo == null) {
        break missingId;
      }
      id = R.id.layout_add_ons;
      // This is the last lookup, so a layout missing several ids reports only the earliest in this
      // order: with text_station and layout_add_ons both absent, the message names text_station.
      LinearLayout layoutAddOns = ViewBindings.findChildViewById(rootView, id);
      if (layoutAddOns == null) {
        break missingId;
      }
      // Reached only after all sixteen lookups succeed; the cast throws ClassCastException if the
      // root passed to bind is not a ScrollView.
      return new UpcomingTripDetailBinding((ScrollView) rootView, tripDetailsButton, editEndDate, addOnsHeader, textEndDate, textStation, textVehicleName, textFareEstimate, textReservationTitle, textStartDate, textAddOnName, textAddAddOn, textAddOnTerms, textDistanceNote, imageVehicle, imageBusinessLogo, layoutAddOns);
    }
    // getResourceName gives the id in its full package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
