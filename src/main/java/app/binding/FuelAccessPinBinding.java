/*
 * Inflates or binds the station fuel-access PIN view: a ConstraintLayout holding a divider, a
 * RecyclerView of fuel cards and several text views for the code, its header, a reload action and
 * a loading message. bind checks all seven children in a fixed order before building the binding.
 * Only the card list, reload, loading and parking-code views are exposed, and the class offers no
 * getRoot, so callers reach the root only through the view they inflated or passed in.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class FuelAccessPinBinding {
  @NonNull
  public final RecyclerView fuelCards;

  @NonNull
  public final TextView codeReload;

  @NonNull
  public final TextView loading;

  @NonNull
  public final TextView parkingCode;

  /**
   * The divider and both header texts are required by bind but are not stored, so callers cannot
   * reach them through this binding.
   */
  private FuelAccessPinBinding(@NonNull ConstraintLayout rootView, @NonNull View dividerView,
      @NonNull RecyclerView fuelCards, @NonNull TextView textViewCodeHeader,
      @NonNull TextView textViewCodeHeaderDesc, @NonNull TextView codeReload,
      @NonNull TextView loading, @NonNull TextView parkingCode) {
    this.fuelCards = fuelCards;
    this.codeReload = codeReload;
    this.loading = loading;
    this.parkingCode = parkingCode;
  }

  @NonNull
  public static FuelAccessPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so that root is the ConstraintLayout itself; with
    // attachToParent true it is then added to parent, which must be non-null.
    View root = inflater.inflate(R.layout.view_station_fuel_access_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FuelAccessPinBinding bind(@NonNull View rootView) {
    // id tracks each of the seven IDs in turn; for example, if the divider and card list are found
    // but text_view_code_header is not, that name ends up in the exception.
    int id;
    missingId: {
      id = R.id.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.recycle_view_fuel_cards;
      RecyclerView fuelCards = ViewBindings.findChildViewById(rootView, id);
      if (fuelCards == null) {
        break missingId;
      }

      id = R.id.text_view_code_header;
      TextView textViewCodeHeader = ViewBindings.findChildViewById(rootView, id);
      if (textViewCodeHeader == null) {
        break missingId;
      }

      id = R.id.text_view_code_header_desc;
      TextView textViewCodeHeaderDesc = ViewBindings.findChildViewById(rootView, id);
      if (textViewCodeHeaderDesc == null) {
        break missingId;
      }

      id = R.id.text_view_code_reload;
      TextView codeReload = ViewBindings.findChildViewById(rootView, id);
      if (codeReload == null) {
        break missingId;
      }

      id = R.id.text_view_loading;
      TextView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.text_view_parking_code;
      TextView parkingCode = ViewBindings.findChildViewById(rootView, id);
      if (parkingCode == null) {
        break missingId;
      }

      // The cast fixes the precondition that the passed view is a ConstraintLayout; otherwise
      // ClassCastException is thrown before any binding exists.
      return new FuelAccessPinBinding((ConstraintLayout) rootView, dividerView, fuelCards,
          textViewCodeHeader, textViewCodeHeaderDesc, codeReload, loading, parkingCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
