package sd

import com.lordedex.massiv.model.Station
import com.lordedex.massiv.model.VehicleTypeDetail

/** The screen that lists stations with their vehicle types: told what the customer picks there. */
interface StationHost {
    /** The vehicle type is taken for the chosen times: its timeline is asked for. */
    fun onVehicleTypeTimelineClicked(vehicleTypeDetail: VehicleTypeDetail, stationUIModel: Station)

    /** A station without a price yet was picked. */
    fun onStationClicked(station: Station)

    /** Whether the picked station can be booked now. */
    fun setReserveEnabled(enabled: Boolean)
}
