/*
 * Creates VehicleTypeTimeLineViewModel from the application and a Carsharing instance. The caller
 * must supply that instance, since it has no default.
 */
package app.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.torretix.VehicleTypeTimeLineViewModel
import com.lordedex.api.interfaces.Carsharing

@Suppress("UNCHECKED_CAST", "UNCHECKED_CAST")
class CarsharingProfileViewModelFactory(
    private val application: Application,
    private val carsharing: Carsharing
) : BaseViewModelFactory(application, VehicleTypeTimeLineViewModel::class.java) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        checkModelClass(modelClass)
        // Because of erasure the cast to T is not checked here. A mismatched T only fails where
        // the caller uses the result.
        return VehicleTypeTimeLineViewModel(application, carsharing) as T
    }
}
