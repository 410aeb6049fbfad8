package app.torretix

import android.app.Application
import android.text.format.DateFormat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config.DateFormatter
import com.lordedex.api.impl.requests.UpdateScheduledRentalRequest
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.rentalextension.ScheduledRentalPricingDetails
import com.lordedex.api.impl.utils.DateUtil
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.toyotaconnected.share.R
import org.joda.time.DateTime
import java.util.Date
import java.util.TimeZone

/**
 * Moves the end of a scheduled rental: lists the end times it can be moved to (from its current
 * end up to the latest end the backend allows, one booking block apart, grouped by day), prices a
 * picked end and applies it. The upcoming reservation's sheet follows [state]; the live rental's
 * extension sheet (which asks for this view model as RentalExtensionViewModel) follows
 * [getViewState].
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

    /** The live rental's extension sheet: the latest end on offer, the ends by day, prices and the outcome. */
    sealed class ViewState {
        class EndTimeChanged(val time: DateTime) : ViewState()
        class EndTimeUnavailable(val time: DateTime) : ViewState()
        class DatesAvailable(val dates: Map<String, List<DateTime>>) : ViewState()
        class PriceUpdated(val priceData: ScheduledRentalPricingDetails, val date: Date) : ViewState()
        class ExtensionPriceUpdated(val date: Date, val priceData: ScheduledRentalPricingDetails) : ViewState()
        class ExtensionError(val date: Date, val error: Error?) : ViewState()
        class ExtensionCompleted(val message: String) : ViewState()
        class RequestFailed(val error: Error) : ViewState()
        class ServiceChanged(val service: Service?) : ViewState()
        class PriceTextChanged(val price: String?, val priceAlt: String?) : ViewState()
    }

    private val stateLiveData = MutableLiveData<State>()
    val state: LiveData<State> get() = stateLiveData

    private val viewState = MutableLiveData<ViewState>()

    private var scheduledRental: ScheduledRental? = null
    private var selectedEndTime: Date? = null

    /** End times by day, in time order; the day keys are the dates as the picker shows them. */
    private val availability = LinkedHashMap<String, List<DateTime>>()

    fun getViewState(): LiveData<ViewState> = viewState

    fun isAddonEnabled() = lordedex.settings.insuranceAddonsEnabled

    fun loadScheduledRental(rental: ScheduledRental) {
        scheduledRental = rental
        selectedEndTime = null
        availability.clear()
        stateLiveData.value = State.Loading
    }

    /** Starts over with [rental] and lists the ends it can be moved to. */
    fun fetchAvailability(rental: ScheduledRental) {
        loadScheduledRental(rental)
        loadDates()
    }

    fun loadDates() {
        val rental = scheduledRental ?: return
        val fail: (Error) -> Unit = {
            stateLiveData.value = State.Failure(it)
            viewState.value = ViewState.RequestFailed(it)
        }
        carsharing.getScheduledRentalDateTimeDetails(
            lordedex.getCurrentMarketIfAvailable()?.id,
            rental.startStationId,
            TimeZone.getDefault().id,
            onError = fail
        ) { dateTimeDetails ->
            carsharing.getMaxRentalExtensionDetails(rental.id, fail) { maxDetails ->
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
                    viewState.value = ViewState.EndTimeUnavailable(DateTime(rental.endsOnDate))
                } else {
                    stateLiveData.value = State.Availability(availability)
                    viewState.value = ViewState.EndTimeChanged(availability.values.last().last())
                    viewState.value = ViewState.DatesAvailable(availability)
                }
            }
        }
    }

    fun availableDates(): Array<String> = availability.keys.toTypedArray()

    fun getDateKeys(): Array<String> = availableDates()

    fun availableTimes(): Map<String, List<DateTime>> = availability

    /**
     * Keeps the picked end and prices it; the current end needs no price. A [confirmed] end (picked
     * on the pickers) is shown as the new end, an unconfirmed one (a preset) only priced.
     */
    fun extendRental(scheduledRental: ScheduledRental, endTime: Date, confirmed: Boolean) {
        this.scheduledRental = scheduledRental
        selectedEndTime = endTime
        if (endTime == scheduledRental.endsOnDate) {
            stateLiveData.value = State.ExtensionError(endTime, null)
            viewState.value = ViewState.ExtensionError(endTime, null)
            return
        }
        carsharing.getScheduledRentalExtensionPrice(
            scheduledRental.id,
            endTime,
            {
                stateLiveData.value = State.ExtensionError(endTime, it)
                viewState.value = ViewState.ExtensionError(endTime, it)
            }
        ) { details ->
            if (confirmed) {
                stateLiveData.value = State.EndDateUpdated(endTime, details)
                viewState.value = ViewState.PriceUpdated(details, endTime)
            } else {
                viewState.value = ViewState.ExtensionPriceUpdated(endTime, details)
            }
        }
    }

    /** Extends the ongoing rental to [endTime]. */
    fun extendRental(scheduledRental: ScheduledRental, endTime: Date) {
        selectedEndTime = endTime
        this.scheduledRental = scheduledRental
        confirmExtension()
    }

    /** Extends the ongoing rental to the picked end. */
    fun confirmExtension() {
        val rental = scheduledRental ?: return
        val endTime = selectedEndTime ?: return
        carsharing.extendScheduledRental(rental.id, endTime, {
            stateLiveData.value = State.Failure(it)
            viewState.value = ViewState.RequestFailed(it)
        }) {
            stateLiveData.value = State.Success(it)
            viewState.value = ViewState.ExtensionCompleted(
                getApplication<Application>().getString(
                    R.string.scheduled_rental_extended_message,
                    DateFormatter.formatDateTime(getApplication(), it.endsOnDate)
                )
            )
        }
    }

    /** Forgets the picked end. */
    fun clearPriceDisplay() {
        selectedEndTime = null
    }

    /** The rental's service, and its booked price as the price shown before another end is picked. */
    fun loadPrice(serviceId: Long?) {
        val id = serviceId ?: return
        lordedex.getCarsharingService(id, ::postError) { service ->
            viewState.value = ViewState.ServiceChanged(service)
            viewState.value = ViewState.PriceTextChanged(scheduledRental?.price?.amountDisplay, null)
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
