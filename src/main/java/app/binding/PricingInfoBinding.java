/*
 * Finds the pending-verification note inside a vehicle sheet and wraps that note, not the sheet,
 * as the binding's root.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;

import com.toyotaconnected.share.R;

/** The pending-verification note of the vehicle sheets, bound from the sheet's root. */
public final class PricingInfoBinding {
  @NonNull
  private final View rootView;

  private PricingInfoBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PricingInfoBinding bind(@NonNull View sheetRoot) {
    // findViewById searches the sheet's whole subtree; a miss throws a NullPointerException naming
    // pricing_pending_verification.
    View note = sheetRoot.findViewById(R.id.pricing_pending_verification);
    if (note == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(sheetRoot.getResources().getResourceName(R.id.pricing_pending_verification)));
    }
    return new PricingInfoBinding(note);
  }
}
