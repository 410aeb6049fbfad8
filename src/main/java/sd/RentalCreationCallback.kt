package sd

import com.lordedex.massiv.model.Station
import com.lordedex.massiv.model.VehicleTypeDetail
import org.joda.time.DateTime

/** Told to book a station's vehicle type for the chosen times. */
interface RentalCreationCallback {
    fun onReserveClicked(station: Station, startTime: DateTime, endTime: DateTime, vehicleTypeDetail: VehicleTypeDetail)
}
