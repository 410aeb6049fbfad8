/*
 * Binds the rental extension bottom sheet, whose root is a LinearLayout. The binding exposes a
 * progress bar, several texts, an edit ConstraintLayout, a RecyclerView, a NestedScrollView and a
 * picker FrameLayout. inflate creates the layout and passes its root to bind. bind looks up
 * thirteen ids in order and throws a NullPointerException naming the first one missing. The ids
 * are taken from three different R classes, and the qualifier on each line decides which class a
 * constant comes from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.stripe.android.R;

public final class RentalExtensionBottomSheetBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar dateFetchProgressBar;

  @NonNull
  public final TextView editButton;

  @NonNull
  public final ConstraintLayout editEndDateTimeLayout;

  @NonNull
  public final TextView endDateTime;

  @NonNull
  public final TextView endTimeLabel;

  @NonNull
  public final RecyclerView presetTimeButtons;

  @NonNull
  public final NestedScrollView rentalExtensionScrollView;

  @NonNull
  public final TextView title;

  public final FrameLayout pickerContainer;

  /**
   * Like pickerContainer, this field lacks the annotation but bind still requires the view, so it
   * is non-null on any binding bind returns.
   */
  public final TextView rentalSummary;

  /**
   * The barrier, the root passed again as rentalExtensionBottomSheet, the scroll container and the
   * scroll bar are accepted but not stored; they only have to exist.
   */
  private RentalExtensionBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull Barrier barrier, @NonNull ProgressBar dateFetchProgressBar,
      @NonNull TextView editButton, @NonNull ConstraintLayout editEndDateTimeLayout,
      @NonNull TextView endDateTime, @NonNull TextView endTimeLabel,
      @NonNull LinearLayout rentalExtensionBottomSheet,
      @NonNull RecyclerView presetTimeButtons,
      @NonNull NestedScrollView rentalExtensionScrollView,
      @NonNull FrameLayout rentalExtensionScrollContainer, @NonNull View scrollBar,
      @NonNull TextView title, @NonNull FrameLayout pickerContainer,
      @NonNull TextView rentalSummary) {
    this.rootView = rootView;
    this.pickerContainer = pickerContainer;
    this.rentalSummary = rentalSummary;
    this.dateFetchProgressBar = dateFetchProgressBar;
    this.editButton = editButton;
    this.editEndDateTimeLayout = editEndDateTimeLayout;
    this.endDateTime = endDateTime;
    this.endTimeLabel = endTimeLabel;
    this.presetTimeButtons = presetTimeButtons;
    this.rentalExtensionScrollView = rentalExtensionScrollView;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RentalExtensionBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout resource is fully qualified because the unqualified R in this file refers to the
    // imported library class, not the app's own.
    View root = inflater.inflate(com.toyotaconnected.share.R.layout.rental_extension_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RentalExtensionBottomSheetBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      // Resolved through the imported R rather than the fully qualified one used below, so the
      // layout's Barrier must carry the id this constant holds.
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      // From here on, ids except title use the fully qualified app R class.
      id = com.toyotaconnected.share.R.id.date_fetch_progress_bar;
      ProgressBar dateFetchProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (dateFetchProgressBar == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.edit;
      TextView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.edit_end_date_time_layout;
      ConstraintLayout editEndDateTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (editEndDateTimeLayout == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.endDateTime;
      TextView endDateTime = ViewBindings.findChildViewById(rootView, id);
      if (endDateTime == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.end_time_label;
      TextView endTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (endTimeLabel == null) {
        break missingId;
      }

      // The root itself, cast once the six preceding lookups succeed; a root that is not a
      // LinearLayout fails here with ClassCastException.
      LinearLayout rentalExtensionBottomSheet = (LinearLayout) rootView;

      id = com.toyotaconnected.share.R.id.preset_time_buttons_layout;
      RecyclerView presetTimeButtons = ViewBindings.findChildViewById(rootView, id);
      if (presetTimeButtons == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.rentalExtensionNestedScrollView;
      NestedScrollView rentalExtensionScrollView = ViewBindings.findChildViewById(rootView, id);
      if (rentalExtensionScrollView == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.rental_extension_scroll_container;
      FrameLayout rentalExtensionScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (rentalExtensionScrollContainer == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.scroll_bar;
      View scrollBar = ViewBindings.findChildViewById(rootView, id);
      if (scrollBar == null) {
        break missingId;
      }

      // title is taken from a third R class, so the view's id in the layout must resolve to that
      // constant for this lookup to find it.
      id = butterknife.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // picker_container and rental_summary are checked last, so a layout missing either still
      // passes every earlier check before failing.
      id = com.toyotaconnected.share.R.id.picker_container;
      FrameLayout pickerContainer = ViewBindings.findChildViewById(rootView, id);
      if (pickerContainer == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.rental_summary;
      TextView rentalSummary = ViewBindings.findChildViewById(rootView, id);
      if (rentalSummary == null) {
        break missingId;
      }

      // rentalExtensionBottomSheet and the first argument are the same object, and only the first
      // is kept, as the private root.
      return new RentalExtensionBottomSheetBinding((LinearLayout) rootView, barrier,
          dateFetchProgressBar, editButton, editEndDateTimeLayout, endDateTime, endTimeLabel,
          rentalExtensionBottomSheet, presetTimeButtons, rentalExtensionScrollView,
          rentalExtensionScrollContainer, scrollBar, title, pickerContainer, rentalSummary);
    }
    // For example, if only edit_end_date_time_layout is absent, three checks pass and id still
    // names that view when the message is built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
