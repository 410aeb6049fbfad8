/*
 * Drives a vehicle damage-reporting screen by publishing TorreTixState values through one LiveData
 * that the UI observes. Loading options fetches conditions for the current rental's vehicle, and
 * buildUiModel turns the locations, sublocations, condition types and sizes into a nested UI tree,
 * flagging entries that match existing conditions and rebuilding incidents from any unsynced
 * report. Submitting maps the UI incidents into requests and sends a single report. Both network
 * paths set LoadingState and then post either an error or a result state. Address lookup runs on
 * the IO context, and the selection methods only forward the chosen model as state.
 */
package app.torretix

import android.app.Application
import android.location.Geocoder
import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lordedex.api.impl.cache.condition.VehicleConditionDetails
import com.lordedex.api.impl.requests.VehicleConditionReport
import com.lordedex.api.impl.requests.VehicleConditionRequest
import com.lordedex.api.impl.responses.VehicleCondition
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.model.VehicleConditionLocationUiModel
import com.lordedex.massiv.model.VehicleConditionSizeUiModel
import com.lordedex.massiv.model.VehicleConditionSubLocationUiModel
import com.lordedex.massiv.model.VehicleConditionTypeUiModel
import com.lordedex.massiv.model.VehicleConditionUiModel
import com.lordedex.massiv.model.VehicleIncidentUiModel
import com.toyotaconnected.share.R
import coroutines.CoroutineContextProvider
import app.torretix.TorreTixViewModel.TorreTixState.AddressState
import app.torretix.TorreTixViewModel.TorreTixState.ErrorState
import app.torretix.TorreTixViewModel.TorreTixState.IncidentSelectedState
import app.torretix.TorreTixViewModel.TorreTixState.LoadingState
import app.torretix.TorreTixViewModel.TorreTixState.OptionsLoadedState
import app.torretix.TorreTixViewModel.TorreTixState.ReservationMessageState
import app.torretix.TorreTixViewModel.TorreTixState.SubLocationSelectedState
import app.torretix.TorreTixViewModel.TorreTixState.VehicleConditionLoadedState
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import java.io.IOException
import java.util.Date

/**
 * All collaborators are injected: the rental source, the condition service, the geocoder and the
 * coroutine context provider. The application goes to ErrorViewModel.
 */
class TorreTixViewModel(
        application: Application,
        private val lordedex: Lordedex,
        private val carsharing: Carsharing,
        private val geocoder: Geocoder,
        private val coroutineContextProvider: CoroutineContextProvider
) : ErrorViewModel(application) {

    /**
     * This is the only stream the UI sees. Each operation reports its outcome here, and getState
     * exposes it read-only.
     */
    private val state = MutableLiveData<TorreTixState>()
    /**
     * Holds the conditions of the unsynced report seen by the last buildUiModel call. It stays
     * null until then and is overwritten on each build, with null if there is no such report.
     */
    private var vehicleConditions: List<VehicleConditionRequest>? = null

    fun getState(): LiveData<TorreTixState> {
        return state
    }

    /**
     * Returns true when some existing condition matches all four ids: location, sublocation, type
     * and size. A null list makes find yield null, so the result is false. Example: an existing
     * condition (L1, S1, T1, M) flags size M but not size L under L1/S1/T1.
     */
    private fun manageSizeBooleans(
        locationId: String,
        subLocationId: String,
        vehicleConditionTypeId: String,
        vehicleConditionSizeId: String,
        conditions: List<VehicleCondition>?
    ): Boolean {
        val matchingCondition = conditions?.find {
            it.vehicleConditionLocation?.id == locationId &&
                    it.vehicleConditionSublocation?.id == subLocationId &&
                    it.vehicleConditionType?.id == vehicleConditionTypeId &&
                    it.vehicleConditionSize?.id == vehicleConditionSizeId
        }
        return matchingCondition != null
    }

    /**
     * Uses the same match without size, so a type is flagged if any size of it was already
     * reported at that location and sublocation.
     */
    private fun manageTypeBooleans(
        locationId: String,
        subLocationId: String,
        vehicleConditionTypeId: String,
        conditions: List<VehicleCondition>?
    ): Boolean {
        val matchingCondition = conditions?.find {
            it.vehicleConditionLocation?.id == locationId &&
                    it.vehicleConditionSublocation?.id == subLocationId &&
                    it.vehicleConditionType?.id == vehicleConditionTypeId
        }

        return matchingCondition != null
    }

    /**
     * This is the coarsest match. A sublocation is flagged if any existing condition sits at that
     * location and sublocation, whatever its type or size.
     */
    private fun manageSubLocationBooleans(
        locationId: String,
        subLocationId: String,
        conditions: List<VehicleCondition>?
    ): Boolean {
        val matchingCondition = conditions?.find {
            it.vehicleConditionLocation?.id == locationId &&
                    it.vehicleConditionSublocation?.id == subLocationId
        }
        return matchingCondition != null
    }

    /**
     * If there is no rental, or the rental has no vehicle, nothing happens, not even the saving
     * message. Otherwise it posts a non-loading saving message, builds one request per incident
     * tagged with the rental's vehicle id, and sends one report. uploadCallback is only handed
     * back through OptionsLoadedState on success.
     */
    fun submitReport(vehicleIncidentUiModelList: ArrayList<VehicleIncidentUiModel>, userReportedGeolocation:String?,
                     userReportedDateTime: Date?, description: String?, occurredDuringRental: Boolean, uploadCallback: ((View) -> Void)?){
        lordedex.getRental()?.vehicle?.let{ vehicle ->
            state.postValue(TorreTixState.ReservationMessageState(
                R.string.reservation_saving_damage_report,
                false))
            // mapTo keeps the incident order. Each request takes the incident's own description,
            // not the report-level description.
            val vehicleConditions = vehicleIncidentUiModelList.mapTo(ArrayList()) {
                VehicleConditionRequest(
                    vehicle.id,
                    it.description,
                    it.conditionTypeId,
                    it.locationId,
                    it.sizeId,
                    it.subLocationId
                ) }
            val vehicleConditionReport = VehicleConditionReport(
                userReportedGeolocation = userReportedGeolocation,
                occurredDuringRental = occurredDuringRental,
                userReportedDateTime = userReportedDateTime,
                description = description,
                vehicleConditions = vehicleConditions
            )
            // The first lambda is the failure path and the second is the success path. Each sets
            // LoadingState synchronously, then posts the outcome.
            carsharing.reportVehicleCondition(vehicleConditionReport,
                {error ->
                    state.value = LoadingState
                    state.postValue(ErrorState(error))
                },
                {
                    state.value = LoadingState
                    state.postValue(
                        OptionsLoadedState(uploadCallback))

                })
        }


    }

    /**
     * Uses the same guard as submitReport, so it is silent when there is no rental vehicle. It
     * posts a retrieval message, which is loading because isLoading defaults to true, then
     * requests the vehicle's conditions. On success, buildUiModel runs first, refreshing
     * vehicleConditions, and its tree is posted with uploadCallback.
     */
    fun loadVehicleConditionOptions(
        uploadCallback: ((View) -> Void)?
    ) {
        lordedex.getRental()?.vehicle?.let {
            state.postValue(ReservationMessageState(R.string.retrieving_damage_reporting_options))
            carsharing.getVehicleConditions(
                it.id,
                {
                    state.value = LoadingState
                    // Inside this lambda, `it` is the error, not the vehicle.
                    state.postValue(ErrorState(it))
                },
                { vehicleConditionData ->
                    val vehicleConditionUiModel = buildUiModel(vehicleConditionData)
                    state.value = LoadingState
                    state.postValue(VehicleConditionLoadedState(vehicleConditionUiModel, uploadCallback))
                })
        }
    }

    /**
     * Returns zero before any options have loaded, and also when the last load had no unsynced
     * report.
     */
    fun getVehicleConditionCount():Int{
        return vehicleConditions?.size?:0
    }

    /**
     * Builds a tree of location, then sublocation, then condition type, then size. Condition types
     * come from the location, so every sublocation of a location gets the same type list. Sizes
     * come from the global size list and are attached only to types with hasSize. Any null
     * catalogue list is skipped, leaving that level empty. Example: a location with 2
     * sublocations, 3 types of which one is sized, and 4 sizes yields 2 sublocation models, each
     * holding 3 type models, and one of those holds 4 size models.
     */
    fun buildUiModel(vehicleConditionDetails: VehicleConditionDetails): VehicleConditionUiModel{
        // This side effect caches the unsynced conditions for getVehicleConditionCount.
        vehicleConditions = vehicleConditionDetails.unSyncedVehicleConditionReport?.vehicleConditions
        val locationUiModel = mutableListOf<VehicleConditionLocationUiModel>()
        vehicleConditionDetails.vehicleConditionLocations?.forEach { vehicleConditionLocation ->
            val subLocationUiModel = mutableListOf<VehicleConditionSubLocationUiModel>()
            vehicleConditionLocation.subLocations?.forEach { subLocation ->
                val typeUiModel = mutableListOf<VehicleConditionTypeUiModel>()
                vehicleConditionLocation.conditionTypes?.forEach { conditionType ->
                    var sizeUiModel: MutableList<VehicleConditionSizeUiModel>? = null
                    if (conditionType.hasSize) {
                        sizeUiModel = mutableListOf()
                        vehicleConditionDetails.vehicleConditionSizes?.forEach { size ->
                            val vehicleConditionSizeUiModel = VehicleConditionSizeUiModel(
                                size.id,
                                size.i18nKey,
                                size.name,
                                manageSizeBooleans(
                                    vehicleConditionLocation.id,
                                    subLocation.id,
                                    conditionType.id,
                                    size.id,
                                    vehicleConditionDetails.existingConditions
                                )
                            )
                            sizeUiModel?.add(vehicleConditionSizeUiModel)
                        }
                    }
                    val vehicleConditionTypeUiModel = VehicleConditionTypeUiModel(
                        conditionType.id,
                        conditionType.i18nKey,
                        conditionType.name,
                        manageTypeBooleans(vehicleConditionLocation.id,
                            subLocation.id,
                            conditionType.id,
                            vehicleConditionDetails.existingConditions),
                        conditionType.hasSize,
                        vehicleConditionSizeUiModelList = sizeUiModel
                    )
                    typeUiModel.add(vehicleConditionTypeUiModel)
                }
                // Each sublocation's flag comes from manageSubLocationBooleans; the type and size
                // flags were already set inside its list.
                val vehicleConditionSubLocationUiModel = VehicleConditionSubLocationUiModel(
                    subLocation.id,
                    subLocation.i18nKey,
                    subLocation.name,
                    manageSubLocationBooleans(vehicleConditionLocation.id,
                                            subLocation.id,
                                            vehicleConditionDetails.existingConditions
                    ),
                    vehicleConditionTypeList = typeUiModel
                )
                subLocationUiModel.add(vehicleConditionSubLocationUiModel)
            }
            val vehicleConditionLocationUiModel = VehicleConditionLocationUiModel(
                vehicleConditionLocation.id,
                vehicleConditionLocation.name,
                vehicleConditionLocation.i18nKey,
                vehicleConditionLocation.imageUrl,
                subLocationUiModel
            )
            locationUiModel.add(vehicleConditionLocationUiModel)
        }

        // Rebuilds the unsynced report's incidents by looking up each request's ids in the
        // catalogue. Type and sublocation are searched only inside the matched location, so an
        // unknown location id leaves those null as well. Any id not found becomes null instead of
        // keeping the raw request id. Ids are list positions, so the first incident gets 0, and
        // all are marked isFromDb.
        var vehicleIncidentList: MutableList<VehicleIncidentUiModel> =
            vehicleConditionDetails.unSyncedVehicleConditionReport?.vehicleConditions?.mapIndexed { counter, vehicleIncident ->
                val vehicleConditionLocation = vehicleConditionDetails.vehicleConditionLocations?.find {
                    it.id == vehicleIncident.vehicleConditionLocationId
                }
                val vehicleConditionType = vehicleConditionLocation?.conditionTypes?.find {
                    it.id == vehicleIncident.vehicleConditionTypeId
                }
                val vehicleConditionSublocation = vehicleConditionLocation?.subLocations?.find {
                    it.id == vehicleIncident.vehicleConditionSublocationId
                }
                val vehicleConditionSize = vehicleConditionDetails.vehicleConditionSizes?.find {
                    it.id == vehicleIncident.vehicleConditionSizeId
                }
                VehicleIncidentUiModel(
                    id = counter.toLong(),
                    conditionTypeId = vehicleConditionType?.id,
                    locationId = vehicleConditionLocation?.id,
                    locationI18nKey = vehicleConditionLocation?.i18nKey,
                    locationName = vehicleConditionLocation?.name,
                    conditionTypeI18nKey = vehicleConditionType?.i18nKey,
                    conditionTypeName = vehicleConditionType?.name,
                    description = vehicleIncident.description,
                    subLocationId = vehicleConditionSublocation?.id,
                    subLocationI18nKey = vehicleConditionSublocation?.i18nKey,
                    subLocationName = vehicleConditionSublocation?.name,
                    sizeI18nKey = vehicleConditionSize?.i18nKey,
                    sizeId = vehicleConditionSize?.id,
                    sizeName = vehicleConditionSize?.name,
                    isFromDb = true
                )
            }?.toMutableList() ?: mutableListOf()

        // Report-level fields come from the unsynced report when one exists. occurredDuringRental
        // falls back to false and the other fields fall back to null.
        return VehicleConditionUiModel(locationUiModel,
            vehicleConditionDetails.unSyncedVehicleConditionReport?.userReportedDateTime,
            vehicleConditionDetails.unSyncedVehicleConditionReport?.userReportedGeolocation,
            vehicleConditionDetails.unSyncedVehicleConditionReport?.occurredDuringRental ?: false,
            vehicleConditionDetails.unSyncedVehicleConditionReport?.description,
            vehicleIncidentList
        )
    }

    /**
     * Relays the selection through state without checking it.
     */
    fun selectIncident(vehicleIncidentUiModel: VehicleIncidentUiModel){
        state.postValue(IncidentSelectedState(vehicleIncidentUiModel))
    }

    /**
     * The three ids are passed through as given and are not checked against the sublocation
     * model's own id.
     */
    fun selectSubLocation(vehicleConditionSubLocationUiModel: VehicleConditionSubLocationUiModel,
                          vehicleConditionLocationId: String?,
                          vehicleConditionSublocationId: String?,
                          vehicleConditionTypeId: String?) {
        state.postValue(SubLocationSelectedState(vehicleConditionSubLocationUiModel, vehicleConditionLocationId, vehicleConditionSublocationId, vehicleConditionTypeId))
    }

    /**
     * Converts the rental's start datetime to epoch milliseconds through Joda DateTime. Returns
     * null when there is no rental or no start time.
     */
    fun getRentalStartMillis(): Long? {
        return lordedex.getRental()?.startDatetime?.let {
            DateTime(it).millis
        }
    }

    /**
     * Runs fire-and-forget on the IO context inside viewModelScope, so it is cancelled when the
     * view model is cleared. It asks the geocoder for at most one result and posts that result's
     * first address line, or an empty string if the line is null.
     */
    fun loadCurrentAddress() {
        viewModelScope.launch(coroutineContextProvider.io) {
            try {
                val latLng = lordedex.getLatLng()

                val geocoderAddresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
                // An empty or null result posts nothing, so observers keep their previous state.
                if (!geocoderAddresses.isNullOrEmpty()) {
                    val address = geocoderAddresses[0].getAddressLine(0) ?: ""
                    state.postValue(AddressState(address))
                }

            } catch (e: IOException) {
                // The address lookup is best effort; no address is posted on failure.
            }
        }
    }

    /**
     * Lists every value the UI can observe, so a `when` over it can be exhaustive. LoadingState is
     * a singleton and carries no data.
     */
    sealed class TorreTixState {
        /**
         * isLoading defaults to true; submitReport passes false for its saving message.
         */
        class ReservationMessageState(@StringRes val messageResId: Int, val isLoading: Boolean = true) : TorreTixState()
        object LoadingState : TorreTixState()
        class ErrorState(val error: Error) : TorreTixState()
        /**
         * Returns the caller's callback after a successful submit.
         */
        class OptionsLoadedState(val uploadCallback: ((View) -> Void)?) : TorreTixState()
        class VehicleConditionLoadedState(val vehicleConditionUiModel: VehicleConditionUiModel, val uploadCallback: ((View) -> Void)?) : TorreTixState()
        class SubLocationSelectedState(val vehicleConditionSubLocationUiModel: VehicleConditionSubLocationUiModel, val vehicleConditionLocationId: String?,
            val vehicleConditionSublocationId: String?, val vehicleConditionTypeId: String?) : TorreTixState()
        class IncidentSelectedState(val vehicleIncidentUiModel: VehicleIncidentUiModel): TorreTixState()
        class AddressState(val address: String) : TorreTixState()
    }
}
