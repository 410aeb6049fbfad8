/*
 * Binds the rental-extension footer: a confirm button, a cost label and amount inside a cost
 * container, a footer layout, a progress bar and a foot-note text. bind accepts any View as root
 * and checks seven required children in a fixed order. It constructs the binding only when all
 * seven are found. The first missing child ends the search, and its id is reported by resource
 * name.
 */
package app.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jumio.dv.R;
import com.lordedex.massiv.view.MaterialDebouncingButton;

import androidx.viewbinding.ViewBindings;

public final class RentalExtensionBinding {
  @NonNull
  public final MaterialDebouncingButton confirmButton;

  @NonNull
  public final TextView costAmountText;

  @NonNull
  public final ConstraintLayout costContainer;

  @NonNull
  public final TextView costLabel;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView footNoteText;

  private RentalExtensionBinding(@NonNull View rootView,
      @NonNull MaterialDebouncingButton confirmButton, @NonNull TextView costAmountText,
      @NonNull ConstraintLayout costContainer, @NonNull TextView costLabel,
      @NonNull ConstraintLayout footerLayout, @NonNull ProgressBar progressBar,
      @NonNull TextView footNoteText) {
    this.confirmButton = confirmButton;
    this.costAmountText = costAmountText;
    this.costContainer = costContainer;
    this.costLabel = costLabel;
    this.footerLayout = footerLayout;
    this.progressBar = progressBar;
    this.footNoteText = footNoteText;
  }

  @NonNull
  public static RentalExtensionBinding bind(@NonNull View rootView) {
    int id;
    // Any failed check breaks out of this block, so the code after it sees id set to the lookup
    // that returned null.
    missingId: {
      // This id comes from the R class imported at the top, while the others use a fully qualified
      // R class. Both are plain int resource ids, so the lookup and the error path treat them
      // alike.
      id = R.id.confirm_button;
      MaterialDebouncingButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.extension_cost_amount;
      TextView costAmountText = ViewBindings.findChildViewById(rootView, id);
      if (costAmountText == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.extension_cost_containier;
      ConstraintLayout costContainer = ViewBindings.findChildViewById(rootView, id);
      if (costContainer == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.extension_cost_label;
      TextView costLabel = ViewBindings.findChildViewById(rootView, id);
      if (costLabel == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.live_rental_extension_footer;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // Worked case: if the confirm button through the footer layout are all found but the
      // progress bar is not, id equals pricing_progress_bar when the block is left, and
      // getResourceName reports it.
      id = com.toyotaconnected.share.R.id.pricing_progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.rental_extension_foot_note;
      TextView footNoteText = ViewBindings.findChildViewById(rootView, id);
      if (footNoteText == null) {
        break missingId;
      }

      // The root is passed without a cast, so any View type is accepted here.
      return new RentalExtensionBinding(rootView, confirmButton, costAmountText, costContainer,
          costLabel, footerLayout, progressBar, footNoteText);
    }
    // Reached only through a break, so id names a view that was not found beneath the root.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
