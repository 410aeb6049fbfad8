package app.torretix

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.availability.AvailableVehicleManager
import app.config.AppConfig
import app.config.BleBannerState
import app.config.UnitLocale
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.responses.Station
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.responses.VehicleDocument
import com.lordedex.api.impl.responses.VehicleType
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Lordedex
import org.joda.time.LocalDateTime

/**
 * The live rental sheet's state: the customer's current rental, the car key's connection, the
 * sections the sheet shows, and one-off events (loading, loaded return station, documents) for the
 * screen to act on.
 */
class AvailableVehiclesViewModel(
    private val carsharing: Carsharing,
    private val lordedex: Lordedex,
    private val availableVehicleManager: AvailableVehicleManager,
    private val bleBannerState: BleBannerState,
    private val clientConfig: AppConfig,
    private val unitLocale: UnitLocale
) : ViewModel() {

    sealed class Event {
        class ReturnDetailsLoaded(val details: Station) : Event()
        class EndDriveRequested(val value: String?) : Event()
        class ShowVehicleType(val vehicleType: VehicleType, val vehicle: Vehicle) : Event()
        object ShowLoading : Event()
        object HideLoading : Event()
        object OpenTorreTix : Event()
        class OpenDocument(val result: VehicleDocument) : Event()
        object RefreshUi : Event()
    }

    private val events = MutableLiveData<Event>()

    fun events(): LiveData<Event> = events

    private fun emit(event: Event) {
        if (Looper.myLooper() == Looper.getMainLooper()) events.value = event else events.postValue(event)
    }

    /** The customer's rental as the SDK last saw it. */
    fun currentRental(): Rental? = lordedex.getRental()

    /** Fetches the rental, then the type of its vehicle for the sheet's title and range. */
    fun loadRental() {
        carsharing.getRental({ }) { rental ->
            rental?.vehicle?.let { vehicle ->
                availableVehicleManager.fetchVehicleTypes({ }) { types ->
                    types.firstOrNull { vehicle.isOf(it) }?.let { emit(Event.ShowVehicleType(it, vehicle)) }
                }
            }
            emit(Event.RefreshUi)
        }
    }

    fun loadStation(stationId: String) {
        carsharing.getStation(stationId, { }) { emit(Event.ReturnDetailsLoaded(it)) }
    }

    /** A station-based (scheduled) rental. */
    fun isScheduled(): Boolean = currentRental()?.isScheduledRental == true

    fun isOverdue(now: LocalDateTime): Boolean =
        currentRental()?.scheduledRental?.endsOnDate?.let { LocalDateTime.fromDateFields(it).isBefore(now) } ?: false

    fun isBleConnected(): Boolean = carsharing.isBleConnected

    /** Whether the "turn Bluetooth on" banner applies rather than the car key's action. */
    fun isBluetoothEnabled(adapter: BluetoothAdapter?): Boolean = bleBannerState.isEnabled(lordedex, adapter)

    /** The sheet with return details, codes and documents, used where the car key runs over Bluetooth. */
    fun isBleV2Enabled(): Boolean = clientConfig.isBLEFeatureEnabled

    fun isBleIndicatorVisible(): Boolean = clientConfig.isBLEFeatureEnabled && currentRental() != null

    fun rangeUnit(): UnitLocale = unitLocale

    /** The station's parking code section. */
    fun hasExtendedContent(): Boolean = clientConfig.shouldShowParkingCode && currentRental()?.scheduledRental != null

    /** The fuel cards section. */
    fun hasAdditionalContent(): Boolean = lordedex.settings.fuelCardsEnabled

    fun areDocumentsVisible(): Boolean = lordedex.settings.enableVehicleDocumentManagement

    fun canShowQrCode(): Boolean = lordedex.settings.isAccessApiRequired == true

    /** The vehicle's insurance document, opened once loaded. */
    fun onVehicleClicked(vehicleId: Long) {
        emit(Event.ShowLoading)
        carsharing.getVehicleDocuments(vehicleId, VehicleDocument.VehicleDocumentType.INSURANCE, { emit(Event.HideLoading) }) { documents ->
            emit(Event.HideLoading)
            documents.firstOrNull()?.let { emit(Event.OpenDocument(it)) }
        }
    }

    /** Ends the rental, first sending where the vehicle was parked when that is given. */
    fun endDrive(vehicle: Vehicle?, value: String?) {
        val rental = currentRental() ?: return
        emit(Event.ShowLoading)
        val end = {
            carsharing.endRental(rental, { emit(Event.HideLoading) }) {
                emit(Event.HideLoading)
                emit(Event.RefreshUi)
            }
            Unit
        }
        if (vehicle != null && value != null) carsharing.sendLocationFeedback(vehicle.id, value, { end() }) { end() } else end()
    }
}
