/*
 * Binds a tips bottom sheet: a close button and text views under help_title, something_error and
 * text_one_info through text_four_info. bind requires all seven children and throws on the first
 * absent one, but the binding keeps only the close button, the second info text and the
 * ConstraintLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lordedex.massiv.view.DebouncingButton;
import com.toyotaconnected.share.R;
import androidx.viewbinding.ViewBindings;

public final class TipsBleIssuesBottomSheetBinding {
  private final ConstraintLayout rootView;

  public final DebouncingButton closeButton;

  public final TextView twoInfoText;

  /**
   * Parameter order follows the lookup order in bind, not the numbering: four comes before one,
   * then three and two; since all six texts are TextViews, a reordered call would still compile
   * and store the wrong view in twoInfoText.
   */
  private TipsBleIssuesBottomSheetBinding(ConstraintLayout rootView,
      DebouncingButton closeButton, TextView helpTitle,
      TextView somethingError, TextView fourInfoText, TextView oneInfoText,
      TextView threeInfoText, TextView twoInfoText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.twoInfoText = twoInfoText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static TipsBleIssuesBottomSheetBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns this sheet's own root for bind; the flag only controls whether
    // it is appended to parent afterwards.
    View root = inflater.inflate(R.layout.tips_ble_issues_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TipsBleIssuesBottomSheetBinding bind(View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.close_button;
      DebouncingButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.help_title;
      TextView helpTitle = ViewBindings.findChildViewById(rootView, id);
      if (helpTitle == null) {
        break missingId;
      }

      id = R.id.something_error;
      TextView somethingError = ViewBindings.findChildViewById(rootView, id);
      if (somethingError == null) {
        break missingId;
      }

      id = R.id.text_four_info;
      TextView fourInfoText = ViewBindings.findChildViewById(rootView, id);
      if (fourInfoText == null) {
        break missingId;
      }

      id = R.id.text_one_info;
      TextView oneInfoText = ViewBindings.findChildViewById(rootView, id);
      if (oneInfoText == null) {
        break missingId;
      }

      id = R.id.text_three_info;
      TextView threeInfoText = ViewBindings.findChildViewById(rootView, id);
      if (threeInfoText == null) {
        break missingId;
      }

      id = R.id.text_two_info;
      TextView twoInfoText = ViewBindings.findChildViewById(rootView, id);
      if (twoInfoText == null) {
        break missingId;
      }

      // Reached after all seven lookups succeed; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new TipsBleIssuesBottomSheetBinding((ConstraintLayout) rootView, closeButton,
          helpTitle, somethingError, fourInfoText, oneInfoText, threeInfoText, twoInfoText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
