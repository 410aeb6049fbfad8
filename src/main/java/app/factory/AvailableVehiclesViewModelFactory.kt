/*
 * Builds AvailableVehiclesViewModel for the lifecycle ViewModelProvider from six collaborators
 * held by the factory. Each defaults to a singleton or shared object captured once, when the
 * factory is constructed, so every view model one factory returns shares them.
 */
package app.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.availability.AvailableVehicleManager
import app.config.AppConfig
import app.config.BleBannerState
import app.config.UnitLocale
import app.torretix.AvailableVehiclesViewModel
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Lordedex

/**
 * The suppression covers the cast of the built view model to the generic T, which cannot be
 * checked at runtime.
 */
@Suppress("UNCHECKED_CAST")
class AvailableVehiclesViewModelFactory(
    private val carsharing: Carsharing = Carsharing.getInstance(),
    private val lordedex: Lordedex = Lordedex.getInstance(),
    private val availableVehiclesManager: AvailableVehicleManager = AvailableVehicleManager,
    private val bleBannerState: BleBannerState = BleBannerState,
    private val clientConfig : AppConfig = AppConfig,
    private val unitLocale: UnitLocale = UnitLocale.getLocale()
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true when modelClass is AvailableVehiclesViewModel or one of its
        // supertypes, such as ViewModel.
        if (modelClass.isAssignableFrom(AvailableVehiclesViewModel::class.java)) {
            return AvailableVehiclesViewModel(
                carsharing,
                lordedex,
                availableVehiclesManager,
                bleBannerState,
                clientConfig,
                unitLocale
            ) as T
        }
        // Any other class lands here, including a subclass of AvailableVehiclesViewModel.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
