/*
 * Builds the damage-report view model. Only the application and the geocoder must be given:
 * Lordedex and Carsharing default to their shared instances, and the coroutine contexts default to
 * a new provider.
 */
package app.factory

import android.app.Application
import android.location.Geocoder
import androidx.lifecycle.ViewModel
import app.torretix.TorreTixViewModel
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Lordedex
import coroutines.CoroutineContextProvider

/** Builds the damage-report view model, which looks up the address with the given geocoder. */
@Suppress("UNCHECKED_CAST")
class LocationViewModelFactory(
    private val application: Application,
    private val lordedex: Lordedex = Lordedex.getInstance(),
    private val carsharing: Carsharing = Carsharing.getInstance(),
    private val geocoder: Geocoder,
    private val coroutineContextProvider: CoroutineContextProvider = CoroutineContextProvider()
) : BaseViewModelFactory(application, TorreTixViewModel::class.java) {

    /**
     * Each call builds a fresh view model over the same dependencies held by this factory.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        checkModelClass(modelClass)
        // The geocoder comes after parameters with defaults and there are no Java overloads, so
        // Kotlin callers pass it by name and Java callers give every argument.
        return TorreTixViewModel(application, lordedex, carsharing, geocoder, coroutineContextProvider) as T
    }
}
