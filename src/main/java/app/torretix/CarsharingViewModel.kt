package app.torretix

import android.app.Application
import android.text.format.DateFormat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lordedex.api.impl.requests.UpdateScheduledRentalRequest
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.api.impl.responses.rentalextension.ScheduledRentalPricingDetails
import com.lordedex.api.impl.utils.DateUtil
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import org.joda.time.DateTime
import java.util.Date
import java.util.TimeZone

/**
 * Moves the end of a scheduled rental: lists the end times it can be moved to (from its current
 * end up to the latest end the backend allows, one booking block apart, grouped by day), prices a
 * picked end and applies it.
 */
class CarsharingViewModel(
    application: Application,
    private val lordedex: Lordedex,
    private val carsharing: Carsharing
) : ErrorViewModel(application) {

    /**
     * The SDK answers on the main thread, so states are set rather than posted.
     * ExtensionError without an error redraws the end date with nothing to price.
     */
    sealed class State {
        object Loading : State()
        object NoAvailability : State()
        class Availability(val dates: Map<String, List<DateTime>>) : State()
        class EndDateUpdated(val date: Date, val details: ScheduledRentalPricingDetails) : State()
        class ExtensionError(val date: Date, val error: Error?) : State()
        class Success(val rental: ScheduledRental) : State()
        class Failure(val error: Error) : State()
    }

    private val stateLiveData = MutableLiveData<State>()
    val state: LiveData<State> get() = stateLiveData

    private var scheduledRental: ScheduledRental? = null
    private var selectedEndTime: Date? = null

    /** End times by day, in time order; the day keys are the dates as the picker shows them. */
    private val availability = LinkedHashMap<String, List<DateTime>>()

    fun isAddonEnabled() = lordedex.settings.insuranceAddonsEnabled

    fun loadScheduledRental(rental: ScheduledRental) {
        scheduledRental = rental
        selectedEndTime = null
        availability.clear()
        stateLiveData.value = State.Loading
    }

    fun fetchAvailability(rental: ScheduledRental) {
        loadScheduledRental(rental)
    }

    fun loadDates() {
        val rental = scheduledRental ?: return
        carsharing.getScheduledRentalDateTimeDetails(
            lordedex.getCurrentMarketIfAvailable()?.id,
            rental.startStationId,
            TimeZone.getDefault().id,
            onError = { stateLiveData.value = State.Failure(it) }
        ) { dateTimeDetails ->
            carsharing.getMaxRentalExtensionDetails(rental.id, { stateLiveData.value = State.Failure(it) }) { maxDetails ->
                val maxEnd = maxDetails.maxEndDateTime?.let { DateTime(DateUtil.parse(it)) }
                availability.clear()
                if (maxEnd != null && dateTimeDetails.blockSizeInMinutes > 0) {
                    val dayFormat = DateFormat.getMediumDateFormat(getApplication())
                    var time = DateTime(rental.endsOnDate)
                    while (!time.isAfter(maxEnd)) {
                        val day = dayFormat.format(time.toDate())
                        availability[day] = (availability[day] ?: emptyList()) + time
                        time = time.plusMinutes(dateTimeDetails.blockSizeInMinutes)
                    }
                }
                // The current end alone leaves nothing to move to.
                if (availability.values.sumOf { it.size } <= 1) {
                    stateLiveData.value = State.NoAvailability
                } else {
                    stateLiveData.value = State.Availability(availability)
                }
            }
        }
    }

    fun availableDates(): List<String> = availability.keys.toList()

    fun availableTimes(): Map<String, List<DateTime>> = availability

    /**
     * Keeps the picked end; once confirmed it is priced. The current end needs no price.
     */
    fun extendRental(scheduledRental: ScheduledRental, endTime: Date, confirmed: Boolean) {
        this.scheduledRental = scheduledRental
        selectedEndTime = endTime
        if (!confirmed) return
        if (endTime == scheduledRental.endsOnDate) {
            stateLiveData.value = State.ExtensionError(endTime, null)
            return
        }
        carsharing.getScheduledRentalExtensionPrice(
            scheduledRental.id,
            endTime,
            { stateLiveData.value = State.ExtensionError(endTime, it) }
        ) { details ->
            stateLiveData.value = State.EndDateUpdated(endTime, details)
        }
    }

    /** Extends the ongoing rental to the picked end. */
    fun confirmExtension() {
        val rental = scheduledRental ?: return
        val endTime = selectedEndTime ?: return
        carsharing.extendScheduledRental(rental.id, endTime, { stateLiveData.value = State.Failure(it) }) {
            stateLiveData.value = State.Success(it)
        }
    }

    /** Moves the end of an upcoming reservation. */
    fun submitExtension(rental: ScheduledRental, endTime: Date) {
        carsharing.updateScheduledRental(
            rental.id,
            UpdateScheduledRentalRequest(endTime = endTime),
            { stateLiveData.value = State.Failure(it) }
        ) {
            stateLiveData.value = State.Success(it)
        }
    }
}
