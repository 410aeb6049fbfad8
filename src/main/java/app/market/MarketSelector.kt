/*
 * Switches the app's current market through a chain of asynchronous requests. If the chosen market
 * is not already current, it clears the available vehicles. For scheduled or mixed markets it
 * loads stations first. It then loads the market's carsharing services, rebuilds the vehicle
 * observables for their ids and initializes carsharing. Only after all of that succeeds does it
 * set the new market and report the change. Every request is added to one shared CompositeRequest,
 * so cancelRequests aborts whichever step is still pending.
 */
package app.market

import app.availability.AvailableVehicleManager
import com.lordedex.api.domain.CompositeRequest
import com.lordedex.api.domain.plusAssign
import com.lordedex.api.impl.enums.MarketType
import com.lordedex.api.impl.events.firebase.MutableFirebaseObservables
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.utils.marketType

class MarketSelector(private val lordedex: Lordedex, private val carsharing: Carsharing, private val availableVehiclesManager: AvailableVehicleManager) {
    private val compositeRequest = CompositeRequest()

    sealed class SelectionResult {
        object NoChange: SelectionResult()
        class MarketChanged(val market: Market?): SelectionResult()
    }

    fun cancelRequests() {
        compositeRequest.cancel(true)
    }

    /**
     * Attempts to select a new market. If the market is already selected,
     * it completes with [SelectionResult.NoChange]. Otherwise, however, we will attempt to select the appropriate
     * carsharing services. The new market will be set if this is successful.
     */
    fun selectMarket(
        newMarket: Market,
        onCatch: (Error) -> Unit,
        onComplete: (SelectionResult) -> Unit
    ) {
        // Cancels any chain still pending from an earlier call before this one starts.
        cancelRequests()

        val currMarket = lordedex.getCurrentMarketIfAvailable()

        // Markets are compared by id. When no market is current (null), the selection always
        // proceeds.
        if (currMarket != null && currMarket.id == newMarket.id) {
            onComplete(SelectionResult.NoChange)
            return
        }

        // Vehicles are cleared before any request is made, so they stay cleared even if a later
        // step fails.
        availableVehiclesManager.clearVehicles()

        when (newMarket.marketType) {
            MarketType.ON_DEMAND -> {
                loadCarsharingServices(newMarket, onCatch, onComplete)
            }
            // For these types the services load runs only inside the getStations success callback.
            MarketType.SCHEDULED, MarketType.MIXED -> {
                compositeRequest += lordedex.getStations(newMarket, onCatch) {
                    loadCarsharingServices(newMarket, onCatch, onComplete)
                }
            }
        }
    }

    private fun loadCarsharingServices(
        newMarket: Market,
        onCatch: (Error) -> Unit,
        onComplete: (SelectionResult) -> Unit
    ) {
        compositeRequest += lordedex.getCarsharingServicesForMarket(newMarket, onCatch) { services ->
            // recreate the vehicle observables for the ids of the market's services
            val observables = MutableFirebaseObservables.getMutableVehicleObservables()
            // The ids of the services become the set the observables are rebuilt for. For example,
            // services with ids 3 and 5 give the list [3, 5].
            val availableServices = services.toList().map { it.id }

            observables.forEach { it.recreateObservable(availableServices) }

            // This is read before setCurrentMarket runs, so MarketChanged carries the market that
            // was current before the switch, or null if none was.
            val currMarket = lordedex.getCurrentMarketIfAvailable()

            compositeRequest += carsharing.initialize(services, onCatch) {
                // The market is set only after initialize succeeds. If initialize fails, onCatch
                // runs and the previous market stays current.
                lordedex.setCurrentMarket(newMarket)
                onComplete(SelectionResult.MarketChanged(currMarket))
            }
        }
    }
}
