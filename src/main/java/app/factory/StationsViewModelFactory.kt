/*
 * Builds StationsViewModel for the lifecycle ViewModelProvider from twelve constructor values.
 * Most of them default to shared singletons or to objects assembled from earlier parameters. Every
 * default runs once, when the factory is constructed. As a result, the time zone client, the
 * TimezoneCache and the market use cases are created then and shared by every view model this
 * factory returns. create lets the base factory check the requested class first and then passes
 * the stored values straight through.
 */
package app.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.availability.AvailableVehicleManager
import app.config.ApplicationHelper
import app.config.ProfileModeManager
import app.config.RegistrationFlowHelper
import app.torretix.StationsViewModel
import app.market.LoadMarketDataUseCase
import app.market.MarketSelector
import app.market.MarketVisibilityResolver
import app.timezone.TimezoneCache
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.api.GoogleApiRetrofitClient
import com.lordedex.massiv.application.MassivApplication

/**
 * Defaults are evaluated left to right and later ones read earlier parameters: profileTypeHelper
 * uses lordedex, registrationFlowHelper uses both, and the market use cases chain, so keep this
 * order. Omitting googleTimeZoneApi casts application to MassivApplication, which throws
 * ClassCastException for any other Application.
 */
@Suppress("UNCHECKED_CAST")
class StationsViewModelFactory(
    private val application: Application,
    private val lordedex: Lordedex = Lordedex.getInstance(),
    private val carsharing: Carsharing = Carsharing.getInstance(),
    private val profileTypeHelper: ProfileModeManager = ProfileModeManager(
        ApplicationHelper.getInstance(application),
        lordedex
    ),
    private val registrationFlowHelper: RegistrationFlowHelper = RegistrationFlowHelper.getInstance(
        lordedex,
        profileTypeHelper
    ),
    private val loadCarsharingDataForMarketUseCase: MarketSelector = MarketSelector(
        lordedex,
        carsharing,
        AvailableVehicleManager
    ),
    private val loadMarketDataBasedOnUserLocationUseCase: LoadMarketDataUseCase = LoadMarketDataUseCase(
        lordedex,
        loadCarsharingDataForMarketUseCase
    ),
    private val displayMarketPinsUseCase:MarketVisibilityResolver = MarketVisibilityResolver(lordedex),
    private val locationUtil: LocationUtil = LocationUtil,
    private val googleTimeZoneApi:GoogleApiRetrofitClient = (application as MassivApplication).getRetrofitProvider().getRetrofit().create(GoogleApiRetrofitClient::class.java),
    private var timezoneCache: TimezoneCache = TimezoneCache(application),
    private var availableVehicleManager: AvailableVehicleManager = AvailableVehicleManager
) : BaseViewModelFactory(application, StationsViewModel::class.java) {

    /**
     * timezoneCache and availableVehicleManager are var, and create reads their current values on
     * each call. Nothing in this class reassigns them, so they keep their construction values.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This runs before any construction, so the base factory sees modelClass first.
        checkModelClass(modelClass)
        // The arguments are positional, so their order must match StationsViewModel's constructor.
        // When both use cases are defaulted, the loadCarsharingDataForMarketUseCase passed here is
        // the same MarketSelector instance wrapped inside
        // loadMarketDataBasedOnUserLocationUseCase.
        return StationsViewModel(
            application,
            lordedex,
            carsharing,
            profileTypeHelper,
            registrationFlowHelper,
            loadCarsharingDataForMarketUseCase,
            loadMarketDataBasedOnUserLocationUseCase,
            displayMarketPinsUseCase,
            locationUtil,
            googleTimeZoneApi,
            timezoneCache,
            availableVehicleManager
        ) as T
    }
}
