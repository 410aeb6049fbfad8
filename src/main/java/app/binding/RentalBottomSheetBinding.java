/*
 * Binds the rental bottom sheet, whose root must be a CoordinatorLayout. It exposes a description
 * layout, a nested scroll area, a facilities-codes view, an overdue view and a pickup-and-return
 * detail view. bind checks five children by id in order and uses the root itself as the bottom
 * sheet. The first missing child ends bind with an exception naming its id. inflate builds the
 * layout, optionally attaches it, and delegates to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.lordedex.massiv.view.FacilitiesCodesView;
import com.lordedex.massiv.view.RentalOverdueView;
import com.lordedex.massiv.view.VehicleCardPickupAndReturnDetail;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class RentalBottomSheetBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout bottomSheetDescView;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final FacilitiesCodesView facilitiesCodesView;

  /**
   * Refers to the same CoordinatorLayout object as the private root. bind assigns it by casting
   * the root rather than by an id lookup, so it can never be the missing view.
   */
  @NonNull
  public final CoordinatorLayout bottomSheet;

  @NonNull
  public final RentalOverdueView rentalOverdueView;

  @NonNull
  public final VehicleCardPickupAndReturnDetail returnDetailsView;

  private RentalBottomSheetBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout bottomSheetDescView, @NonNull NestedScrollView contentScroll,
      @NonNull FacilitiesCodesView facilitiesCodesView, @NonNull CoordinatorLayout bottomSheet,
      @NonNull RentalOverdueView rentalOverdueView,
      @NonNull VehicleCardPickupAndReturnDetail returnDetailsView) {
    this.rootView = rootView;
    this.bottomSheetDescView = bottomSheetDescView;
    this.contentScroll = contentScroll;
    this.facilitiesCodesView = facilitiesCodesView;
    this.bottomSheet = bottomSheet;
    this.rentalOverdueView = rentalOverdueView;
    this.returnDetailsView = returnDetailsView;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RentalBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the CoordinatorLayout root is returned. Attaching happens only
    // through addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.rental_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RentalBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block, skipping construction, with id naming the view
    // that was not found.
    missingId: {
      id = R.id.bottom_sheet_desc_view;
      LinearLayout bottomSheetDescView = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetDescView == null) {
        break missingId;
      }

      id = R.id.content_scroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.facilities_codes_view;
      FacilitiesCodesView facilitiesCodesView = ViewBindings.findChildViewById(rootView, id);
      if (facilitiesCodesView == null) {
        break missingId;
      }

      // No lookup happens here, so id keeps the facilities-codes value. If a later lookup fails,
      // that later id reaches the message. A root that is not a CoordinatorLayout fails here with
      // ClassCastException.
      CoordinatorLayout bottomSheet = (CoordinatorLayout) rootView;

      id = R.id.rental_overdue_view;
      RentalOverdueView rentalOverdueView = ViewBindings.findChildViewById(rootView, id);
      if (rentalOverdueView == null) {
        break missingId;
      }

      // Worked case: with the first four views present but this one absent, id equals
      // returnDetails when the block is left, and the thrown message names it.
      id = R.id.returnDetails;
      VehicleCardPickupAndReturnDetail returnDetailsView = ViewBindings.findChildViewById(rootView, id);
      if (returnDetailsView == null) {
        break missingId;
      }

      // This cast repeats the one used for bottomSheet, so both fields end up holding the same
      // root object.
      return new RentalBottomSheetBinding((CoordinatorLayout) rootView, bottomSheetDescView,
          contentScroll, facilitiesCodesView, bottomSheet, rentalOverdueView, returnDetailsView);
    }
    // getResourceName converts the int id into a readable package:id/name string for the error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
