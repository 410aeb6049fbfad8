package selection

import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.massiv.bean.VehicleReservation

/** What the vehicle selection sheet's carousel, type tabs and buttons report to their screen. */
interface SelectionViewListener {
    /** The carousel settled on (or the customer tapped) [vehicle]. */
    fun focusVehicle(vehicle: Vehicle)

    fun onVehicleSnapped()

    fun onVehicleTypeChanged(vehicleTypeId: String)

    fun onVehicleTypesLoaded(vehicleTypeId: String)

    fun onReserve(reservation: VehicleReservation)

    fun onInstantRental(reservation: VehicleReservation)

    fun onVerificationPendingClicked()
}
