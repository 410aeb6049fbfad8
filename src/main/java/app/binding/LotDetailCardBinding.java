/*
 * Binds an already inflated lot detail card: amenity list, day-of-week and hours containers,
 * operator logo, and text views for access type, address, business hours title, lot number,
 * operator, lot type and phone number. There is no inflate here, so callers obtain the view tree
 * elsewhere and pass its root, which has to be a CardView, to bind. bind checks eleven ids in
 * order, names the first missing one in the exception and otherwise stores all eleven children in
 * final fields.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.toyotaconnected.share.R;
import androidx.viewbinding.ViewBindings;

public final class LotDetailCardBinding {
  public final RecyclerView amenityRecyclerView;

  public final LinearLayout dayOfWeekContainer;

  public final LinearLayout hoursContainer;

  public final ImageView operatorLogoImage;

  public final TextView accessTypeText;

  public final TextView addressText;

  public final TextView businessHoursTitleText;

  public final TextView lotNumberText;

  public final TextView lotOperatorText;

  public final TextView lotTypeText;

  public final TextView phoneNumberText;

  private LotDetailCardBinding(CardView rootView,
      RecyclerView amenityRecyclerView, LinearLayout dayOfWeekContainer,
      LinearLayout hoursContainer, ImageView operatorLogoImage,
      TextView accessTypeText, TextView addressText,
      TextView businessHoursTitleText, TextView lotNumberText,
      TextView lotOperatorText, TextView lotTypeText,
      TextView phoneNumberText) {
    this.amenityRecyclerView = amenityRecyclerView;
    this.dayOfWeekContainer = dayOfWeekContainer;
    this.hoursContainer = hoursContainer;
    this.operatorLogoImage = operatorLogoImage;
    this.accessTypeText = accessTypeText;
    this.addressText = addressText;
    this.businessHoursTitleText = businessHoursTitleText;
    this.lotNumberText = lotNumberText;
    this.lotOperatorText = lotOperatorText;
    this.lotTypeText = lotTypeText;
    this.phoneNumberText = phoneNumberText;
  }

  /**
   * Precondition: rootView is the card itself with all eleven children below it; bind adds no
   * views and attaches nothing, so placing the card stays with the caller.
   */
  public static LotDetailCardBinding bind(View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.amenityRecyclerView;
      // findChildViewById searches beneath rootView, not rootView itself, so a root that is not a
      // ViewGroup makes this first lookup fail and the error names amenityRecyclerView.
      RecyclerView amenityRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (amenityRecyclerView == null) {
        break missingId;
      }

      id = R.id.day_of_week_containier;
      LinearLayout dayOfWeekContainer = ViewBindings.findChildViewById(rootView, id);
      if (dayOfWeekContainer == null) {
        break missingId;
      }

      id = R.id.hours_containier;
      LinearLayout hoursContainer = ViewBindings.findChildViewById(rootView, id);
      if (hoursContainer == null) {
        break missingId;
      }

      id = R.id.iv_operator_logo;
      // The logo is a plain ImageView; bind only checks that it exists and leaves its content
      // untouched.
      ImageView operatorLogoImage = ViewBindings.findChildViewById(rootView, id);
      if (operatorLogoImage == null) {
        break missingId;
      }

      id = R.id.tv_access_type;
      TextView accessTypeText = ViewBindings.findChildViewById(rootView, id);
      if (accessTypeText == null) {
        break missingId;
      }

      id = R.id.tv_address;
      TextView addressText = ViewBindings.findChildViewById(rootView, id);
      if (addressText == null) {
        break missingId;
      }

      id = R.id.tv_business_hours_title;
      TextView businessHoursTitleText = ViewBindings.findChildViewById(rootView, id);
      if (businessHoursTitleText == null) {
        break missingId;
      }

      id = R.id.tv_lot_number;
      TextView lotNumberText = ViewBindings.findChildViewById(rootView, id);
      if (lotNumberText == null) {
        break missingId;
      }

      id = R.id.tv_lot_operator;
      TextView lotOperatorText = ViewBindings.findChildViewById(rootView, id);
      if (lotOperatorText == null) {
        break missingId;
      }

      id = R.id.tv_lot_type;
      TextView lotTypeText = ViewBindings.findChildViewById(rootView, id);
      if (lotTypeText == null) {
        break missingId;
      }

      id = R.id.tv_phone_number;
      TextView phoneNumberText = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberText == null) {
        break missingId;
      }

      // The CardView cast runs last; for a root of another class it throws ClassCastException
      // rather than the missing-view error.
      return new LotDetailCardBinding((CardView) rootView, amenityRecyclerView, dayOfWeekContainer,
          hoursContainer, operatorLogoImage, accessTypeText, addressText, businessHoursTitleText,
          lotNumberText, lotOperatorText, lotTypeText, phoneNumberText);
    }
    // For example, if tv_lot_type is absent but tv_phone_number is present, the break leaves id at
    // tv_lot_type and the message ends in id/tv_lot_type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
