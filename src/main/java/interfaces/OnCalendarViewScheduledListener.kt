package interfaces

import com.lordedex.massiv.model.Station
import com.lordedex.massiv.model.VehicleTypeDetail
import org.joda.time.DateTime

/** Told when a rental was scheduled from the vehicle-type timeline. */
interface OnCalendarViewScheduledListener {
    fun onCalendarViewScheduled(station: Station, startTime: DateTime, endTime: DateTime, vehicleTypeDetail: VehicleTypeDetail)
}
