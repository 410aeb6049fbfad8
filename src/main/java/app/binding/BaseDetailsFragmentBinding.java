/*
 * Binds the base_details_fragment layout to typed references. inflate creates the view tree from
 * the layout resource, optionally adds it to a parent, and hands the root to bind. bind looks up
 * each required child by id in a fixed order and builds the binding. The first absent view stops
 * binding with a NullPointerException naming that id, so any instance that exists holds non-null
 * views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.lordedex.massiv.view.DriverLicenseUpdateView;
import com.toyotaconnected.share.R;

public final class BaseDetailsFragmentBinding {
  /**
   * The layout's outermost view, returned by getRoot; bind casts the supplied root to
   * ConstraintLayout, so it must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NestedScrollView detailsScroll;

  @NonNull
  public final DriverLicenseUpdateView driverLicenseUpdateView;

  /**
   * scrollContainer only has to exist for bind to succeed; the binding keeps no reference to it.
   */
  private BaseDetailsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull NestedScrollView detailsScroll,
      @NonNull DriverLicenseUpdateView driverLicenseUpdateView,
      @NonNull FrameLayout scrollContainer) {
    this.rootView = rootView;
    this.detailsScroll = detailsScroll;
    this.driverLicenseUpdateView = driverLicenseUpdateView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseDetailsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still lets the parent supply layout params, and the
    // inflater then returns the new root rather than the parent; attaching is done by hand below
    // so bind always gets the layout's own root.
    View root = inflater.inflate(R.layout.base_details_fragment, parent, false);
    if (attachToParent) {
      // parent is marked @Nullable, but this branch dereferences it, so a caller passing true must
      // also pass a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDetailsFragmentBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Each failed lookup breaks out of this block and skips the return, so control reaches the
    // throw below only with id still set to the view that was not found.
    missingId: {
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

      id = R.id.scroll_container;
      FrameLayout scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException, and only after
      // all three children were found.
      return new BaseDetailsFragmentBinding((ConstraintLayout) rootView, detailsScroll,
          driverLicenseUpdateView, scrollContainer);
    }
    // For example, if details_scroll is found but driver_license_update_view is not, id was last
    // set to driver_license_update_view, so the message names that entry in package:type/entry
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
