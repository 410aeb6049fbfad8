/*
 * Binds the multi-day details screen layout. inflate builds it from its layout resource, and bind
 * walks eight ids in a fixed order, requiring every one to be present before it builds the wrapper
 * around a ConstraintLayout root. Four of the found views are kept as fields: the license update
 * view, the pricing package radio group, the frame holding scrolled content and the member
 * agreement text. getRootView returns the root, and the first id not found is reported by name in
 * a NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.lordedex.massiv.view.DriverLicenseUpdateView;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class MultiDayDetailsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DriverLicenseUpdateView driverLicenseUpdateView;

  @NonNull
  public final RadioGroup pricingPackageOptions;

  @NonNull
  public final FrameLayout scrollContainer;

  @NonNull
  public final TextView multiDayMemberAgreementText;

  private MultiDayDetailsBinding(@NonNull ConstraintLayout rootView, @NonNull View amenitiesDivider,
      @NonNull NestedScrollView detailsScroll,
      @NonNull DriverLicenseUpdateView driverLicenseUpdateView,
      @NonNull TextView multiDayHeaderText, @NonNull RadioGroup pricingPackageOptions,
      @NonNull FrameLayout scrollContainer, @NonNull TextView multiDayDescriptionText,
      @NonNull TextView multiDayMemberAgreementText) {
    this.rootView = rootView;
    this.driverLicenseUpdateView = driverLicenseUpdateView;
    this.pricingPackageOptions = pricingPackageOptions;
    this.scrollContainer = scrollContainer;
    this.multiDayMemberAgreementText = multiDayMemberAgreementText;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static MultiDayDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so that bind receives its root. attachToParent then
    // adds it to the parent explicitly.
    View root = inflater.inflate(R.layout.multi_day_details_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiDayDetailsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each step sets id before looking up, so on any break the throw below knows which of the
    // eight lookups failed. Views found earlier are discarded.
    missingId: {
      id = R.id.amenities_divider;
      View amenitiesDivider = ViewBindings.findChildViewById(rootView, id);
      if (amenitiesDivider == null) {
        break missingId;
      }

      id = R.id.details_scroll;
      NestedScrollView detailsScroll = ViewBindings.findChildViewById(rootView, id);
      if (detailsScroll == null) {
        break missingId;
      }

      id = R.id.driver_license_update_view;
      DriverLicenseUpdateView driverLicenseUpdateView = ViewBindings.findChildViewById(rootView, id);
      if (driverLicenseUpdateView == null) {
        break missingId;
      }

      id = R.id.multi_day_header_text;
      TextView multiDayHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (multiDayHeaderText == null) {
        break missingId;
      }

      id = R.id.pricing_package_options;
      RadioGroup pricingPackageOptions = ViewBindings.findChildViewById(rootView, id);
      if (pricingPackageOptions == null) {
        break missingId;
      }

      // The scroll_container id is looked up here as a FrameLayout. A view of another type under
      // that id would fail the assignment's cast with ClassCastException.
      id = R.id.scroll_container;
      FrameLayout scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.tv_multi_day_description;
      TextView multiDayDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (multiDayDescriptionText == null) {
        break missingId;
      }

      id = R.id.tv_multi_day_member_agreement;
      TextView multiDayMemberAgreementText = ViewBindings.findChildViewById(rootView, id);
      if (multiDayMemberAgreementText == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter list, which takes all eight views
      // plus the root. The root must be a ConstraintLayout.
      return new MultiDayDetailsBinding((ConstraintLayout) rootView, amenitiesDivider, detailsScroll,
          driverLicenseUpdateView, multiDayHeaderText, pricingPackageOptions, scrollContainer,
          multiDayDescriptionText, multiDayMemberAgreementText);
    }
    // getResourceName turns the numeric id into its full package-qualified resource name, such as
    // the one for tv_multi_day_description if that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
