/*
 * Binds a vehicle-documents view by finding a divider, an insurance-document text and a
 * ConstraintLayout with the ID view_vehicle_documents_root. bind requires all three, and the
 * binding keeps only that ConstraintLayout.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class VehicleDocumentsBinding {
  @NonNull
  public final ConstraintLayout root;

  private VehicleDocumentsBinding(@NonNull View rootView,
      @NonNull View dividerView, @NonNull TextView tvInsuranceDocument,
      @NonNull ConstraintLayout root) {
    // root is the ConstraintLayout found by ID under the passed view, not the passed view itself,
    // which the constructor discards.
    this.root = root;
  }

  @NonNull
  public static VehicleDocumentsBinding bind(@NonNull View rootView) {
    // The divider is looked up first, then tv_insurance_document, then
    // view_vehicle_documents_root; id is left on whichever is missing first.
    int id;
    missingId: {
      id = R.id.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.tv_insurance_document;
      TextView tvInsuranceDocument = ViewBindings.findChildViewById(rootView, id);
      if (tvInsuranceDocument == null) {
        break missingId;
      }

      // Because the root layout is found by lookup rather than by a cast, rootView may be any view
      // under which this ID can be found.
      id = R.id.view_vehicle_documents_root;
      ConstraintLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      return new VehicleDocumentsBinding(rootView, dividerView, tvInsuranceDocument, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
