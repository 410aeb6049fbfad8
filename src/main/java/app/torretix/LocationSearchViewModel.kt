/*
 * Two paths, each with its own way of reporting. searchPredictions returns a cold Flow: each time
 * it is collected it runs one autocomplete request and emits exactly one state, either the
 * predictions or the error, and the caller receives it from the flow rather than from viewState.
 * selectPrediction instead pushes LoadingState and then either PlaceSelectedState or ErrorState
 * into viewState, which the screen observes. The private await lets the flow suspend on a Play
 * services Task instead of registering listeners.
 */
package app.torretix

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.model.PlaceDetail
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.lordedex.api.impl.utils.LocationUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Searches places by the typed text and resolves a picked prediction to a position. */
class LocationSearchViewModel(
    application: Application,
    private val placesClient: PlacesClient
) : ErrorViewModel(application) {

    /**
     * Every state is set on the main thread. A LoadingState from selectPrediction is always
     * followed by either PlaceSelectedState or ErrorState.
     */
    sealed class SearchViewState {
        object LoadingState : SearchViewState()
        class PredictionsState(val predictions: List<AutocompletePrediction>) : SearchViewState()
        class PlaceSelectedState(val placeDetail: PlaceDetail) : SearchViewState()
        class MessageState(val messageRes: Int) : SearchViewState()
        class ErrorState(val error: Throwable) : SearchViewState()
    }

    /**
     * This holds only the outcome of selectPrediction. Search results travel through the Flow that
     * searchPredictions returns.
     */
    private val viewStateLiveData = MutableLiveData<SearchViewState>()
    val viewState: LiveData<SearchViewState> get() = viewStateLiveData

    /** Where the device last was. */
    val currentLatLng: LatLng
        get() = LocationUtil.latLng

    /** The places matching [query], or the error that stopped the search. */
    fun searchPredictions(query: String, scope: CoroutineScope): Flow<SearchViewState> = flow {
        // The try is an expression whose value is the state to emit. A failure while building the
        // request, or the task's exception rethrown by await, therefore becomes an ErrorState in
        // the flow instead of an exception thrown into the collector.
        val state = try {
            val request = FindAutocompletePredictionsRequest.builder().setQuery(query).build()
            // await suspends until the Places task finishes. Its result's prediction list is
            // wrapped as it is, so an empty list is emitted as a PredictionsState with no entries.
            SearchViewState.PredictionsState(placesClient.findAutocompletePredictions(request).await().autocompletePredictions)
        } catch (e: Exception) {
            SearchViewState.ErrorState(e)
        }
        emit(state)
    }

    fun selectPrediction(prediction: AutocompletePrediction) {
        // The loading state goes out before the request, and one of the two listeners below later
        // replaces it.
        viewStateLiveData.value = SearchViewState.LoadingState
        // Only the name and position fields are requested, and these are the only two values
        // PlaceDetail is built from.
        placesClient.fetchPlace(FetchPlaceRequest.newInstance(prediction.placeId, listOf(Place.Field.NAME, Place.Field.LAT_LNG)))
            .addOnSuccessListener { viewStateLiveData.value = SearchViewState.PlaceSelectedState(PlaceDetail(it.place.latLng, it.place.name)) }
            .addOnFailureListener { viewStateLiveData.value = SearchViewState.ErrorState(it) }
    }

    /**
     * This bridges a Task to a coroutine. The success listener resumes with the result, and the
     * failure listener resumes by throwing the task's exception at the suspension point.
     */
    private suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { continuation ->
        addOnSuccessListener { continuation.resume(it) }
        addOnFailureListener { continuation.resumeWithException(it) }
    }
}
