/*
 * Binds an inflated insurance-and-seats row: two icons, two labels and two value texts under a
 * ConstraintLayout root. bind checks all six children and then exposes only the insurance icon,
 * insurance status and seats amount. The caller owns the inflated view, because the class has
 * neither an inflate method nor getRoot.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class InsuranceSeatsBinding {
  @NonNull
  public final ImageView insuranceIcon;

  @NonNull
  public final TextView insuranceStatus;

  @NonNull
  public final TextView seatsAmount;

  /**
   * rootView and root receive the same object from bind, and the constructor keeps neither of
   * them.
   */
  private InsuranceSeatsBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout root,
      @NonNull ImageView insuranceIcon, @NonNull ImageView seatsIcon,
      @NonNull TextView insuranceText, @NonNull TextView insuranceStatus,
      @NonNull TextView seatsText, @NonNull TextView seatsAmount) {
    this.insuranceIcon = insuranceIcon;
    this.insuranceStatus = insuranceStatus;
    this.seatsAmount = seatsAmount;
  }

  @NonNull
  public static InsuranceSeatsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast happens before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException before any missing-ID check can report.
      ConstraintLayout root = (ConstraintLayout) rootView;
      // From here, each lookup sets id first, so the exception names the first absent view in the
      // order iv_insurance, iv_seats, tv_insurance, tv_insurance_status, tv_seats,
      // tv_seats_amount.
      id = R.id.iv_insurance;
      ImageView insuranceIcon = ViewBindings.findChildViewById(rootView, id);
      if (insuranceIcon == null) {
        break missingId;
      }

      id = R.id.iv_seats;
      ImageView seatsIcon = ViewBindings.findChildViewById(rootView, id);
      if (seatsIcon == null) {
        break missingId;
      }

      id = R.id.tv_insurance;
      TextView insuranceText = ViewBindings.findChildViewById(rootView, id);
      if (insuranceText == null) {
        break missingId;
      }

      id = R.id.tv_insurance_status;
      TextView insuranceStatus = ViewBindings.findChildViewById(rootView, id);
      if (insuranceStatus == null) {
        break missingId;
      }

      id = R.id.tv_seats;
      TextView seatsText = ViewBindings.findChildViewById(rootView, id);
      if (seatsText == null) {
        break missingId;
      }

      id = R.id.tv_seats_amount;
      TextView seatsAmount = ViewBindings.findChildViewById(rootView, id);
      if (seatsAmount == null) {
        break missingId;
      }

      return new InsuranceSeatsBinding((ConstraintLayout) rootView, root, insuranceIcon, seatsIcon,
          insuranceText, insuranceStatus, seatsText, seatsAmount);
    }
    // Reached only by a break; getResourceName gives the readable name of the ID that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
