/*
 * Draws each market that has outline coordinates as a pin plus a filled polygon, once, in the
 * constructor, and keeps both shapes in a map keyed by market id. The show and hide calls change
 * the visibility of one market's shapes or of all of them. clear takes every shape off the map and
 * forgets it, so later show and hide calls find nothing. Lookups go by id, so any Market object
 * with the same id reaches the drawn shapes.
 */
package mapmode

import android.app.Activity
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.lordedex.api.impl.responses.Market
import com.toyotaconnected.share.R
import map.MarketLayer
import util.MarkerIcons

/**
 * Draws every market as its outline and a pin at its centre. The pin's tag is the market, so a tap
 * on it can switch to that market.
 */
class MarketMarkers(activity: Activity, private val map: GoogleMap, markets: List<Market>) : MarketLayer {

    /**
     * Pairs a market's two shapes so that the pin and the outline always change visibility
     * together.
     */
    private class Drawn(val pin: Marker, val outline: Polygon) {
        fun setVisible(visible: Boolean) {
            pin.isVisible = visible
            outline.isVisible = visible
        }
    }

    /**
     * Keyed by market id, in the order of the constructor's list; a second market with the same id
     * overwrites the earlier entry.
     */
    private val drawn = LinkedHashMap<Long, Drawn>()

    init {
        // The icon and both colours are resolved once and shared by every market drawn below.
        val icon = BitmapDescriptorFactory.fromBitmap(MarkerIcons.drawableToBitmap(activity, R.drawable.ico_market_pin))
        val fill = ContextCompat.getColor(activity, R.color.market_area_fill)
        val stroke = ContextCompat.getColor(activity, R.color.market_area_stroke)
        for (market in markets) {
            // A market without outline coordinates gets neither pin nor outline, so showMarket and
            // hideMarket find no entry for it.
            if (market.geometryCoordinates.isEmpty()) continue
            val pin = map.addMarker(MarkerOptions().position(market.position).title(market.name).icon(icon))
            // The Market itself rides on the pin, so whoever handles a marker click can read which
            // market was tapped.
            pin.tag = market
            val outline = map.addPolygon(
                PolygonOptions().addAll(market.geometryCoordinates).fillColor(fill).strokeColor(stroke).strokeWidth(2f)
            )
            drawn[market.id] = Drawn(pin, outline)
        }
    }

    override fun showMarket(market: Market) {
        // An id with no entry (never drawn, or cleared) is skipped by the safe call.
        drawn[market.id]?.setVisible(true)
    }

    override fun showAll() {
        drawn.values.forEach { it.setVisible(true) }
    }

    override fun hideMarket(market: Market) {
        drawn[market.id]?.setVisible(false)
    }

    override fun hideAll() {
        drawn.values.forEach { it.setVisible(false) }
    }

    override fun clear() {
        drawn.values.forEach {
            it.pin.remove()
            it.outline.remove()
        }
        // Emptied only after every shape has been removed from the map, so the later show and hide
        // calls touch nothing.
        drawn.clear()
    }
}
