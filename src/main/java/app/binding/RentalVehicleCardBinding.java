/*
 * Binds a rental vehicle card from an already inflated view. bind looks up seven child views by
 * id, including custom animation and vehicle-info views, and stores each in a public final field.
 * The root is accepted as a plain View and never cast, so bind places no type requirement on it;
 * only the children must exist with matching classes.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lordedex.massiv.view.BleAnimationView;
import com.lordedex.massiv.view.VehicleInfoView;
import com.toyotaconnected.share.R;

public final class RentalVehicleCardBinding {
    @NonNull
    public final BleAnimationView bleAnimationView;
    @NonNull
    public final ImageView imgRentalVehicleImage;
    @NonNull
    public final ScrollView svRentalVehicleCard;
    @NonNull
    public final TextView tvRentalVehicleDescription;
    @NonNull
    public final TextView tvRentalVehicleTitle;
    @NonNull
    public final TextView tvScheduledRentalDescription;
    @NonNull
    public final VehicleInfoView vehicleReservationInfo;

    private RentalVehicleCardBinding(@NonNull View rootView,
                                     @NonNull BleAnimationView bleAnimationView,
                                     @NonNull ImageView imgRentalVehicleImage,
                                     @NonNull ScrollView svRentalVehicleCard,
                                     @NonNull TextView tvRentalVehicleDescription,
                                     @NonNull TextView tvRentalVehicleTitle,
                                     @NonNull TextView tvScheduledRentalDescription,
                                     @NonNull VehicleInfoView vehicleReservationInfo) {
        this.bleAnimationView = bleAnimationView;
        this.imgRentalVehicleImage = imgRentalVehicleImage;
        this.svRentalVehicleCard = svRentalVehicleCard;
        this.tvRentalVehicleDescription = tvRentalVehicleDescription;
        this.tvRentalVehicleTitle = tvRentalVehicleTitle;
        this.tvScheduledRentalDescription = tvScheduledRentalDescription;
        this.vehicleReservationInfo = vehicleReservationInfo;
    }

    @NonNull
    public static RentalVehicleCardBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        // Every lookup assigns id first, so when a check fails the break leaves id naming that
        // view. For example, if the animation view, image and scroll view are found but
        // tv_rental_vehicle_description is absent, the error reports that description's resource
        // name, and the title, scheduled-rental text and info view are not searched.
        missingId: {
            // findChildViewById is generic, so the result is cast to the declared type on
            // assignment. A view of another class under this id therefore throws
            // ClassCastException instead of the missing-view error.
            id = R.id.ble_animation_view;
            BleAnimationView bleAnimationView = ViewBindings.findChildViewById(rootView, id);
            if (bleAnimationView == null) {
                break missingId;
            }

            id = R.id.img_rental_vehicle_image;
            ImageView imgRentalVehicleImage = ViewBindings.findChildViewById(rootView, id);
            if (imgRentalVehicleImage == null) {
                break missingId;
            }

            // sv_rental_vehicle_card is a ScrollView found below the root, so the root may be any
            // view type that contains it.
            id = R.id.sv_rental_vehicle_card;
            ScrollView svRentalVehicleCard = ViewBindings.findChildViewById(rootView, id);
            if (svRentalVehicleCard == null) {
                break missingId;
            }

            id = R.id.tv_rental_vehicle_description;
            TextView tvRentalVehicleDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvRentalVehicleDescription == null) {
                break missingId;
            }

            id = R.id.tv_rental_vehicle_title;
            TextView tvRentalVehicleTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvRentalVehicleTitle == null) {
                break missingId;
            }

            id = R.id.tv_scheduled_rental_description;
            TextView tvScheduledRentalDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvScheduledRentalDescription == null) {
                break missingId;
            }

            id = R.id.vehicle_reservation_info;
            VehicleInfoView vehicleReservationInfo = ViewBindings.findChildViewById(rootView, id);
            if (vehicleReservationInfo == null) {
                break missingId;
            }

            // rootView is passed as the plain View it was given; the constructor takes View, so no
            // cast is needed.
            return new RentalVehicleCardBinding(rootView, bleAnimationView, imgRentalVehicleImage,
                    svRentalVehicleCard, tvRentalVehicleDescription, tvRentalVehicleTitle,
                    tvScheduledRentalDescription, vehicleReservationInfo);
        }
        // getResourceName converts the missing id into a readable resource name for the message,
        // and throws Resources.NotFoundException if the view's resources do not know the id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
