package app.market

import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.impl.enums.MarketType
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.utils.NearestMarket
import com.lordedex.api.utils.marketType

/**
 * Loads the market the customer stands in: the nearest market by position becomes the current one
 * through the [MarketSelector], unless the customer is outside every market or the market does not
 * offer the requested kind of rental. One load runs at a time.
 */
class LoadMarketDataUseCase(private val lordedex: Lordedex, private val marketSelector: MarketSelector) {

    enum class Mode { ON_DEMAND }

    class Request(val position: LatLng, val mode: Mode)

    sealed class Result {
        /** The customer's market is now the current one. */
        class MarketLoaded(val market: Market) : Result()

        /** The customer is outside every market. */
        object OutsideMarket : Result()

        /** The customer's market was current already: its vehicles stand, the nearest can be picked. */
        object NearestVehicle : Result()

        /** A load was still running. */
        object Skipped : Result()

        class Failed(val error: Error) : Result()

        /** The customer's market offers only scheduled rentals: it opens in its own screen. */
        class OpenMarket(val market: Market) : Result()
    }

    private var running = false

    fun execute(request: Request, onError: (Error) -> Unit, onResult: (Result) -> Unit) {
        if (running) {
            onResult(Result.Skipped)
            return
        }
        running = true
        val fail: (Error) -> Unit = { error ->
            running = false
            onError(error)
            onResult(Result.Failed(error))
        }
        lordedex.getNearestMarketByPosition(request.position, fail) { nearest ->
            val market = nearest.market
            when {
                nearest.mode == NearestMarket.CustomerMarketPositionMode.CUSTOMER_OUTSIDE -> finish(Result.OutsideMarket, onResult)
                request.mode == Mode.ON_DEMAND && market.marketType == MarketType.SCHEDULED ->
                    finish(Result.OpenMarket(market), onResult)
                else -> marketSelector.selectMarket(market, fail) { selection ->
                    finish(
                        if (selection is MarketSelector.SelectionResult.MarketChanged) Result.MarketLoaded(market)
                        else Result.NearestVehicle,
                        onResult
                    )
                }
            }
        }
    }

    private fun finish(result: Result, onResult: (Result) -> Unit) {
        running = false
        onResult(result)
    }
}
