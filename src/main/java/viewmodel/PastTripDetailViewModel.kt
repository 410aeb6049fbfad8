package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.RentalDetail
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.TripActivity
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.toyotaconnected.share.R

/**
 * A past trip's detail: the rental behind the trip, the service whose time zone its dates are shown
 * in, and the receipt sent again on request. Results reach the screen as [events].
 */
class PastTripDetailViewModel(
    application: Application,
    private val lordedex: Lordedex = Lordedex.getInstance()
) : AndroidViewModel(application) {

    sealed class Event {
        class ShowError(val value: Error) : Event()
        class ErrorCallback(val value: Error) : Event()
        object Dismiss : Event()
        class ShowToast(val value: String) : Event()
        class ServiceLoaded(val service: Service?) : Event()
        class TripLoaded(val rental: RentalDetail, val trip: TripActivity, val showAddOns: Boolean) : Event()
    }

    private val eventData = MutableLiveData<Event>()

    val events: LiveData<Event>
        get() = eventData

    /** The logged-in customer, whose business profile decides how business trips are billed. */
    val customer: Customer?
        get() = lordedex.getLoggedInCustomer()

    /** Loads the trip's service; its time zone comes back as [Event.ServiceLoaded]. */
    fun setServiceId(serviceId: Long?) {
        serviceId ?: return
        lordedex.getCarsharingService(serviceId, { eventData.value = Event.ErrorCallback(it) }) { service ->
            eventData.value = Event.ServiceLoaded(service)
        }
    }

    /** Loads the rental behind [trip]; add-ons are shown when the backend enables them. */
    fun loadTrip(trip: TripActivity) {
        lordedex.getTripActivityDetail(trip, ::fail) { rental ->
            eventData.value = Event.Dismiss
            eventData.value = Event.TripLoaded(rental, trip, lordedex.settings.insuranceAddonsEnabled)
        }
    }

    /** Asks the backend to mail the rental's receipt to the customer again. */
    fun requestReceipt(rental: RentalDetail) {
        lordedex.sendReceipt(rental, ::fail) {
            eventData.value = Event.Dismiss
            eventData.value = Event.ShowToast(getApplication<Application>().getString(R.string.trips_receipt_sent))
        }
    }

    private fun fail(error: Error) {
        eventData.value = Event.Dismiss
        eventData.value = Event.ShowError(error)
    }
}
