package helpers

import com.lordedex.api.impl.responses.TripActivity

/** Texts about a trip, as the trip lists and details show them. */
object TripFormatter {

    /**
     * Where the trip starts: [format] filled with the label [pickupLocation] and the start address
     * (or, for a station trip without one, the station's name). Null when neither is known.
     */
    @JvmStatic
    fun formatPickupLocation(trip: TripActivity, format: String, pickupLocation: String): String? {
        val place = trip.formattedStartAddress ?: trip.startStation?.name ?: return null
        return String.format(format, pickupLocation, place)
    }
}
