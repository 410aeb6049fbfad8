package app.torretix

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lordedex.api.impl.requests.ScheduledRentalRequest
import com.lordedex.api.impl.requests.UpdateScheduledRentalRequest
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.TripActivity
import com.lordedex.api.impl.responses.addon.AddOn
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.toyotaconnected.share.R

/**
 * An upcoming scheduled rental: loads it with its service, offers its insurance add-ons when the
 * settings enable them, updates the chosen add-ons and cancels it.
 */
class InsuranceViewModel(
    application: Application,
    private val carsharing: Carsharing,
    private val insuranceAddonsEnabled: Boolean,
    private val lordedex: Lordedex
) : ErrorViewModel(application) {

    /**
     * The SDK answers on the main thread, so states are set rather than posted and a loader is
     * hidden before the state that follows it.
     */
    sealed class ViewState {
        class ShowMessage(val message: String) : ViewState()
        object HideLoader : ViewState()
        class ShowLoader(val message: Int) : ViewState()
        class ShowError(val title: String, val message: String) : ViewState()
        class Loaded(val rental: ScheduledRental, val supportsAddOns: Boolean) : ViewState()
        class ShowCancelConfirmation(val cancellationFee: String?) : ViewState()
        class Cancelled(val rental: ScheduledRental) : ViewState()
        class AddOnsAvailable(val rental: ScheduledRental, val addOns: List<AddOn>, val service: Service?) : ViewState()
        class ServiceLoaded(val service: Service?) : ViewState()
    }

    private val viewStateLiveData = MutableLiveData<ViewState>()
    val viewState: LiveData<ViewState> get() = viewStateLiveData

    /** The service of the last loaded rental; null until loadService answers. */
    private var service: Service? = null

    val customer: Customer?
        get() = lordedex.getLoggedInCustomer()

    fun isExtensionAllowed() = lordedex.settings.rentalExtensionEnabled

    fun loadScheduledRental(tripActivity: TripActivity) {
        showLoader()
        carsharing.getScheduledRental(tripActivity, ::showError) { rental ->
            viewStateLiveData.value = ViewState.HideLoader
            viewStateLiveData.value = ViewState.Loaded(rental, insuranceAddonsEnabled)
        }
    }

    /** Reloads the trip and offers to cancel it, with the fee cancelling now costs. */
    fun loadTrip(tripActivity: TripActivity) {
        showLoader()
        carsharing.getScheduledRental(tripActivity, ::showError) { rental ->
            carsharing.getScheduledRentalCancellationFees(rental.id.toLong(), ::showError) { fees ->
                viewStateLiveData.value = ViewState.HideLoader
                viewStateLiveData.value = ViewState.ShowCancelConfirmation(fees.cancellationDisplayPrice)
            }
        }
    }

    fun loadService(serviceId: Long) {
        lordedex.getCarsharingService(serviceId, ::showError) {
            service = it
            viewStateLiveData.value = ViewState.ServiceLoaded(it)
        }
    }

    /** The add-ons on offer for the rental's vehicle type and service at its station and times. */
    fun loadAddOns(rental: ScheduledRental) {
        showLoader()
        carsharing.getAvailableAddOns(
            rental.vehicleType.vehicleTypeId,
            rental.serviceId.toString(),
            rental.startsOnDate,
            rental.endsOnDate,
            rental.startStationId,
            ::showError
        ) { addOns ->
            viewStateLiveData.value = ViewState.HideLoader
            viewStateLiveData.value = ViewState.AddOnsAvailable(rental, addOns, service)
        }
    }

    /** Sends the chosen add-ons, each with whether its terms were accepted; the updated rental is shown again. */
    fun updateAddOns(scheduledRentalId: String, addOns: Map<AddOn, Boolean>) {
        val chosen = addOns.map { (addOn, accepted) -> ScheduledRentalRequest.AddOnRequest(addOn.id.toInt(), accepted) }
        showLoader()
        carsharing.updateScheduledRental(scheduledRentalId, UpdateScheduledRentalRequest(addons = chosen), ::showError) { rental ->
            viewStateLiveData.value = ViewState.HideLoader
            viewStateLiveData.value = ViewState.Loaded(rental, insuranceAddonsEnabled)
        }
    }

    fun cancelRental(rental: ScheduledRental) {
        showLoader()
        carsharing.cancelScheduledRental(rental, ::showError) {
            viewStateLiveData.value = ViewState.HideLoader
            viewStateLiveData.value = ViewState.Cancelled(rental)
        }
    }

    private fun showLoader() {
        viewStateLiveData.value = ViewState.ShowLoader(R.string.loading_message)
    }

    private fun showError(error: Error) {
        viewStateLiveData.value = ViewState.HideLoader
        viewStateLiveData.value =
            ViewState.ShowError(getApplication<Application>().getString(R.string.error_title), error.message ?: "")
    }
}
