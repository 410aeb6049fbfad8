package app.timezone

import android.content.Context

/** The time zone of each market, kept once known so times at its stations show in its zone. */
class TimezoneCache(context: Context) {

    private val preferences = context.getSharedPreferences("market_time_zones", Context.MODE_PRIVATE)

    fun get(marketId: Long): String? = preferences.getString(marketId.toString(), null)

    fun put(marketId: Long, timeZoneId: String) {
        preferences.edit().putString(marketId.toString(), timeZoneId).apply()
    }
}
