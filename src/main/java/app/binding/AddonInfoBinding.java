/*
 * Wraps an add-on info layout that the caller has already inflated. It finds four required child
 * views under the given root and holds them in final fields for the caller to fill in. The class
 * has no inflate method and keeps no reference to the root, so the caller owns that view.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class AddonInfoBinding {
  @NonNull
  public final LinearLayout addonInfoContainer;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView noCoverage;

  @NonNull
  public final TextView termsAndConditions;

  private AddonInfoBinding(@NonNull View rootView, @NonNull LinearLayout addonInfoContainer,
      @NonNull TextView title, @NonNull TextView noCoverage, @NonNull TextView termsAndConditions) {
    this.addonInfoContainer = addonInfoContainer;
    this.title = title;
    this.noCoverage = noCoverage;
    this.termsAndConditions = termsAndConditions;
  }

  @NonNull
  public static AddonInfoBinding bind(@NonNull View rootView) {
    // The labeled block lets any failed lookup jump straight to the error path, and id always
    // holds the last ID tried. For example, if the container is found but the title is not, id is
    // R.id.tvAddonInfoTitle when the block is left.
    int id;
    missingId: {
      id = R.id.addonInfoContainer;
      LinearLayout addonInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (addonInfoContainer == null) {
        break missingId;
      }

      id = R.id.tvAddonInfoTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvAddonNoCoverage;
      TextView noCoverage = ViewBindings.findChildViewById(rootView, id);
      if (noCoverage == null) {
        break missingId;
      }

      id = R.id.tvAddonTnCs;
      TextView termsAndConditions = ViewBindings.findChildViewById(rootView, id);
      if (termsAndConditions == null) {
        break missingId;
      }

      return new AddonInfoBinding(rootView, addonInfoContainer, title, noCoverage, termsAndConditions);
    }
    // getResourceName turns the numeric ID into its readable package:type/name form, so the
    // exception names the exact view that is absent from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
