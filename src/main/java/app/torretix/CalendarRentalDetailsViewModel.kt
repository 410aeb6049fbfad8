package app.torretix

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Lordedex
import java.util.Date

/** The rental summary before scheduling; once a reservation exists it can go into the calendar. */
class CalendarRentalDetailsViewModel(
    application: Application,
    private val lordedex: Lordedex,
    private val carsharing: Carsharing
) : ErrorViewModel(application) {

    /** A calendar entry for a reservation: what, where and when. */
    data class CalendarEvent(val title: String?, val location: String?, val begin: Date, val end: Date)

    sealed class CalendarRentalDetailsEvent {
        class ShowCalendar(val calendarEvent: CalendarEvent) : CalendarRentalDetailsEvent()
    }

    private val eventsLiveData = MutableLiveData<CalendarRentalDetailsEvent>()
    val events: LiveData<CalendarRentalDetailsEvent> get() = eventsLiveData

    /** The reservation the summary stands for; none until one is made. */
    var reservation: ScheduledRental? = null

    fun loadCalendarEvent() {
        val rental = reservation ?: return
        eventsLiveData.value = CalendarRentalDetailsEvent.ShowCalendar(
            CalendarEvent(
                rental.vehicleType.vehicleDisplayName,
                rental.startStation.location?.formattedAddress,
                rental.startsOnDate,
                rental.endsOnDate
            )
        )
    }
}
