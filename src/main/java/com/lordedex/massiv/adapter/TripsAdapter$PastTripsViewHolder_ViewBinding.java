/*
 * Connects the view fields of TripsAdapter.PastTripsViewHolder to the views of a past-trip row and
 * later detaches them. ButterKnife.bind in the holder's constructor creates it. Its constructor
 * looks up each of the seven views by id inside source and assigns it to the matching holder
 * field.
 */
package com.lordedex.massiv.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toyotaconnected.share.R;

public class TripsAdapter$PastTripsViewHolder_ViewBinding implements Unbinder {
  private TripsAdapter.PastTripsViewHolder target;

  public TripsAdapter$PastTripsViewHolder_ViewBinding(TripsAdapter.PastTripsViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails at once if the id is absent from the row or the view has another type, and
    // the quoted field name goes into that error.
    target.textViewStartEndTime = Utils.findRequiredViewAsType(source, R.id.tv_past_trips_start_end_date, "field 'textViewStartEndTime'", TextView.class);
    target.textViewStartLocation = Utils.findRequiredViewAsType(source, R.id.tv_past_trips_start_location, "field 'textViewStartLocation'", TextView.class);
    target.imageViewVehicleImage = Utils.findRequiredViewAsType(source, R.id.tv_past_trips_vehicle_image, "field 'imageViewVehicleImage'", ImageView.class);
    target.textViewVehicleName = Utils.findRequiredViewAsType(source, R.id.tv_past_trips_vehicle_name, "field 'textViewVehicleName'", TextView.class);
    target.textViewVehicleLicenseNumber = Utils.findRequiredViewAsType(source, R.id.tv_past_trips_vehicle_license_number, "field 'textViewVehicleLicenseNumber'", TextView.class);
    target.imageViewBusinessLogo = Utils.findRequiredViewAsType(source, R.id.img_vw_business_logo_past, "field 'imageViewBusinessLogo'", ImageView.class);
    target.textViewReservationTitle = Utils.findRequiredViewAsType(source, R.id.TripDetailsListTitle, "field 'textViewReservationTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    TripsAdapter.PastTripsViewHolder target = this.target;
    // Unbinding is one-shot: a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the holder drop its references to the row's views.
    target.textViewStartEndTime = null;
    target.textViewStartLocation = null;
    target.imageViewVehicleImage = null;
    target.textViewVehicleName = null;
    target.textViewVehicleLicenseNumber = null;
    target.imageViewBusinessLogo = null;
    target.textViewReservationTitle = null;
  }
}
