/*
 * Builds LocationSearchViewModel from the application and the Places client it queries. Unlike the
 * other factories here, it takes no Lordedex.
 */
package app.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.torretix.LocationSearchViewModel
import com.google.android.libraries.places.api.net.PlacesClient

@Suppress("UNCHECKED_CAST")
class SearchViewModelFactory(
    private val application: Application,
    private val placesClient: PlacesClient
) : BaseViewModelFactory(application, LocationSearchViewModel::class.java) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any class that LocationSearchViewModel can't be used as is refused with
        // IllegalArgumentException before the cast.
        checkModelClass(modelClass)
        return LocationSearchViewModel(application, placesClient) as T
    }
}
