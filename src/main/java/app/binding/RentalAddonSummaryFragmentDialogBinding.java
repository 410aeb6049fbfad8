/*
 * Binds the rental add-on summary dialog layout: a ConstraintLayout root holding a divider, a
 * schedule button, label and value text views for insurance, rental estimate and total, and a
 * note. Only bind is offered, so callers inflate the layout themselves and pass its root. bind
 * checks nine children in order and throws on the first missing one. The resulting object exposes
 * the button, the three value views and the note, but not the labels, the divider or the root.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lordedex.massiv.view.MaterialDebouncingButton;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class RentalAddonSummaryFragmentDialogBinding {

  @NonNull
  public final MaterialDebouncingButton scheduleButton;

  @NonNull
  public final TextView insuranceValue;

  @NonNull
  public final TextView rentalEstimateValue;

  @NonNull
  public final TextView timeAndDbaNote;

  @NonNull
  public final TextView totalValue;

  private RentalAddonSummaryFragmentDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout addonSummaryFragmentDialog, @NonNull View addonTotalDivider,
      @NonNull MaterialDebouncingButton scheduleRentalWithAddon,
      @NonNull TextView tvAddOnInsuranceLabel, @NonNull TextView tvAddOnInsuranceValue,
      @NonNull TextView tvAddOnRentalEstimateLabel, @NonNull TextView tvAddOnRentalEstimateValue,
      @NonNull TextView tvAddOnTotalLabel, @NonNull TextView tvAddOnTotalValue,
      @NonNull TextView tvTimeAndDBANote) {
    this.scheduleButton = scheduleRentalWithAddon;
    this.insuranceValue = tvAddOnInsuranceValue;
    this.rentalEstimateValue = tvAddOnRentalEstimateValue;
    this.totalValue = tvAddOnTotalValue;
    this.timeAndDbaNote = tvTimeAndDBANote;
  }

  @NonNull
  public static RentalAddonSummaryFragmentDialogBinding bind(@NonNull View rootView) {
    // id tracks the current lookup so a missing view can be reported by its resource name.
    int id;
    missingId: {
      // The root is cast before any id is assigned, so a root of the wrong type fails with
      // ClassCastException rather than reaching the missing-view message. The cast view also
      // serves as the dialog container argument.
      ConstraintLayout addonSummaryFragmentDialog = (ConstraintLayout) rootView;

      // Every break in this block comes after an assignment to id. That is what lets the compiler
      // treat id as definitely assigned on the error path below.
      id = R.id.addon_total_divider;
      View addonTotalDivider = ViewBindings.findChildViewById(rootView, id);
      if (addonTotalDivider == null) {
        break missingId;
      }

      id = R.id.scheduleRentalWithAddon;
      MaterialDebouncingButton scheduleRentalWithAddon =
          (MaterialDebouncingButton) ViewBindings.findChildViewById(rootView, id);
      if (scheduleRentalWithAddon == null) {
        break missingId;
      }

      id = R.id.tvAddOnInsuranceLabel;
      TextView tvAddOnInsuranceLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAddOnInsuranceLabel == null) {
        break missingId;
      }

      id = R.id.tvAddOnInsuranceValue;
      TextView tvAddOnInsuranceValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAddOnInsuranceValue == null) {
        break missingId;
      }

      id = R.id.tvAddOnRentalEstimateLabel;
      TextView tvAddOnRentalEstimateLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAddOnRentalEstimateLabel == null) {
        break missingId;
      }

      // Labels and values are checked in pairs, label first. With tvAddOnRentalEstimateLabel
      // present but tvAddOnRentalEstimateValue absent, id holds the value's id when the block
      // exits, and the message names that view.
      id = R.id.tvAddOnRentalEstimateValue;
      TextView tvAddOnRentalEstimateValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAddOnRentalEstimateValue == null) {
        break missingId;
      }

      id = R.id.tvAddOnTotalLabel;
      TextView tvAddOnTotalLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAddOnTotalLabel == null) {
        break missingId;
      }

      id = R.id.tvAddOnTotalValue;
      TextView tvAddOnTotalValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAddOnTotalValue == null) {
        break missingId;
      }

      id = R.id.tvTimeAndDBANote;
      TextView tvTimeAndDBANote = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTimeAndDBANote == null) {
        break missingId;
      }

      // All nine lookups passed. The same root is passed twice: once as the root and once as the
      // dialog container.
      return new RentalAddonSummaryFragmentDialogBinding((ConstraintLayout) rootView,
          addonSummaryFragmentDialog, addonTotalDivider, scheduleRentalWithAddon,
          tvAddOnInsuranceLabel, tvAddOnInsuranceValue, tvAddOnRentalEstimateLabel,
          tvAddOnRentalEstimateValue, tvAddOnTotalLabel, tvAddOnTotalValue, tvTimeAndDBANote);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
