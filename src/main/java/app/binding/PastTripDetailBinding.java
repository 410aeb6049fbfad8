/*
 * Binds the past-trip detail screen, a LinearLayout root that holds vehicle and logo images,
 * payment and pricing sections, a rating bar and several trip text fields. bind resolves fourteen
 * children in a fixed order, each one required, and builds the binding only after all are found.
 * The first absent id ends the search and is reported by its resource name. inflate creates the
 * layout without attaching it, adds it to the parent on request and then delegates to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class PastTripDetailBinding {
  /**
   * Returned by getRoot. It is kept private so callers reach the whole tree only through that
   * accessor.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView vehicleImage;

  @NonNull
  public final ImageView businessLogo;

  @NonNull
  public final LinearLayout paymentDisplayList;

  @NonNull
  public final LinearLayout emailLayout;

  @NonNull
  public final RelativeLayout pricingLayout;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final TextView reservationText;

  @NonNull
  public final TextView chargedCardText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView startLocationText;

  @NonNull
  public final TextView licenseNumberText;

  @NonNull
  public final TextView vehicleNameText;

  @NonNull
  public final TextView totalPriceText;

  /**
   * Views arrive in the same order bind finds them. Many parameters share a type, for example nine
   * TextViews, so a swapped argument in bind's call would still compile but wire the wrong view to
   * a field.
   */
  private PastTripDetailBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView vehicleImage, @NonNull ImageView businessLogo,
      @NonNull LinearLayout paymentDisplayList, @NonNull LinearLayout emailLayout,
      @NonNull LinearLayout pastTripsPaymentHolder, @NonNull RelativeLayout pricingLayout,
      @NonNull RatingBar ratingBar, @NonNull TextView reservationText,
      @NonNull TextView chargedCardText, @NonNull TextView dateText,
      @NonNull TextView startLocationText, @NonNull TextView licenseNumberText,
      @NonNull TextView vehicleNameText, @NonNull TextView totalPriceText) {
    this.rootView = rootView;
    this.vehicleImage = vehicleImage;
    this.businessLogo = businessLogo;
    this.paymentDisplayList = paymentDisplayList;
    this.emailLayout = emailLayout;
    this.pricingLayout = pricingLayout;
    this.ratingBar = ratingBar;
    this.reservationText = reservationText;
    this.chargedCardText = chargedCardText;
    this.dateText = dateText;
    this.startLocationText = startLocationText;
    this.licenseNumberText = licenseNumberText;
    this.vehicleNameText = vehicleNameText;
    this.totalPriceText = totalPriceText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PastTripDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root is returned and the parent only supplies layout
    // parameters. attachToParent true therefore needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.fragment_past_trip_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PastTripDetailBinding bind(@NonNull View rootView) {
    int id;
    // Every failed check breaks out of this labeled block. Control then skips the constructor and
    // reaches the throw with id left at the lookup that failed.
    missingId: {
      id = R.id.img_past_trips_detail_vehicle_image;
      ImageView vehicleImage = ViewBindings.findChildViewById(rootView, id);
      if (vehicleImage == null) {
        break missingId;
      }

      id = R.id.img_vw_business_logo_details;
      ImageView businessLogo = ViewBindings.findChildViewById(rootView, id);
      if (businessLogo == null) {
        break missingId;
      }

      id = R.id.layout_past_trip_payment_display_list;
      LinearLayout paymentDisplayList = ViewBindings.findChildViewById(rootView, id);
      if (paymentDisplayList == null) {
        break missingId;
      }

      id = R.id.layout_past_trips_detail_email;
      LinearLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      // The payment holder is checked like every other child, so a layout lacking it makes bind
      // throw even when all the public views exist.
      id = R.id.past_trips_payment_holder;
      LinearLayout pastTripsPaymentHolder = ViewBindings.findChildViewById(rootView, id);
      if (pastTripsPaymentHolder == null) {
        break missingId;
      }

      id = R.id.pricing_layout;
      RelativeLayout pricingLayout = ViewBindings.findChildViewById(rootView, id);
      if (pricingLayout == null) {
        break missingId;
      }

      id = R.id.rating_bar_past_trips_detail;
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.tv_business_reservation_text;
      TextView reservationText = ViewBindings.findChildViewById(rootView, id);
      if (reservationText == null) {
        break missingId;
      }

      id = R.id.tv_charged_to_card;
      TextView chargedCardText = ViewBindings.findChildViewById(rootView, id);
      if (chargedCardText == null) {
        break missingId;
      }

      // Worked case: if all six earlier views exist but this one does not, id equals
      // tv_past_trips_detail_start_end_date when control leaves the block, and getResourceName
      // puts that name into the message.
      id = R.id.tv_past_trips_detail_start_end_date;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.tv_past_trips_detail_start_location;
      TextView startLocationText = ViewBindings.findChildViewById(rootView, id);
      if (startLocationText == null) {
        break missingId;
      }

      id = R.id.tv_past_trips_detail_vehicle_license_number;
      TextView licenseNumberText = ViewBindings.findChildViewById(rootView, id);
      if (licenseNumberText == null) {
        break missingId;
      }

      id = R.id.tv_past_trips_detail_vehicle_name;
      TextView vehicleNameText = ViewBindings.findChildViewById(rootView, id);
      if (vehicleNameText == null) {
        break missingId;
      }

      id = R.id.tv_total_price;
      TextView totalPriceText = ViewBindings.findChildViewById(rootView, id);
      if (totalPriceText == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type fails this cast with a ClassCastException.
      return new PastTripDetailBinding((LinearLayout) rootView, vehicleImage, businessLogo,
          paymentDisplayList, emailLayout, pastTripsPaymentHolder, pricingLayout, ratingBar,
          reservationText, chargedCardText, dateText, startLocationText, licenseNumberText,
          vehicleNameText, totalPriceText);
    }
    // Only reached through a break, so id always names a view that findChildViewById could not
    // locate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
