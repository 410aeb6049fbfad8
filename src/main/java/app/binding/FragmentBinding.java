/*
 * Binds the insurance add-on sheet: the vehicle image and name, a close button, the add-on list
 * and two included sections. bind looks up six children in order and stops at the first missing
 * one with a NullPointerException naming it. When all six are present, each included section is
 * wrapped by passing its root to its own binding class's bind method. The sheet root stays a plain
 * View, so its type is not checked here.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.toyotaconnected.share.R;

/** The add-on (insurance) sheet: vehicle, seats and insurance, the add-ons on offer and the summary with its button. */
public final class FragmentBinding {

  @NonNull
  private final View rootView;

  /**
   * Typed binding for the section included at addon_amenities, built by InsuranceSeatsBinding.bind
   * from that view.
   */
  @NonNull
  public final InsuranceSeatsBinding addonAmenities;

  @NonNull
  public final RecyclerView addonList;

  @NonNull
  public final ImageView closeButton;

  /**
   * Typed binding for the summary included at insurance_addon_list_bottom, built from that view by
   * RentalAddonSummaryFragmentDialogBinding.bind.
   */
  @NonNull
  public final RentalAddonSummaryFragmentDialogBinding insuranceAddonListBottom;

  @NonNull
  public final ImageView vehicleImage;

  @NonNull
  public final TextView vehicleName;

  private FragmentBinding(@NonNull View rootView, @NonNull InsuranceSeatsBinding addonAmenities,
      @NonNull RecyclerView addonList, @NonNull ImageView closeButton,
      @NonNull RentalAddonSummaryFragmentDialogBinding insuranceAddonListBottom,
      @NonNull ImageView vehicleImage, @NonNull TextView vehicleName) {
    this.rootView = rootView;
    this.addonAmenities = addonAmenities;
    this.addonList = addonList;
    this.closeButton = closeButton;
    this.insuranceAddonListBottom = insuranceAddonListBottom;
    this.vehicleImage = vehicleImage;
    this.vehicleName = vehicleName;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Returns the sheet's own root because attachToRoot is false; the addView below is the only
    // attaching, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_insurance_addon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.addon_amenities;
      // Found only as a plain View here; its typed binding is made in the constructor call at the
      // end, once every lookup has passed.
      View addonAmenities = ViewBindings.findChildViewById(rootView, id);
      if (addonAmenities == null) {
        break missingId;
      }
      id = R.id.addon_list;
      RecyclerView addonList = ViewBindings.findChildViewById(rootView, id);
      if (addonList == null) {
        break missingId;
      }
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }
      id = R.id.insurance_addon_list_bottom;
      View insuranceAddonListBottom = ViewBindings.findChildViewById(rootView, id);
      if (insuranceAddonListBottom == null) {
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
      // The nested bind calls run only after all six ids are found, so a missing top-level view is
      // always reported before either included section is examined.
      return new FragmentBinding(rootView, InsuranceSeatsBinding.bind(addonAmenities), addonList,
          closeButton, RentalAddonSummaryFragmentDialogBinding.bind(insuranceAddonListBottom),
          vehicleImage, vehicleName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
