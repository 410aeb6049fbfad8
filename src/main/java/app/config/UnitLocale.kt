package app.config

import java.util.Locale

/**
 * The unit system for distances: imperial in the countries that use miles, metric elsewhere.
 */
enum class UnitLocale {
    IMPERIAL,
    METRIC;

    companion object {
        @JvmStatic
        fun getLocale(): UnitLocale {
            return when (Locale.getDefault().country.uppercase(Locale.ROOT)) {
                "US", "LR", "MM", "GB" -> IMPERIAL
                else -> METRIC
            }
        }
    }
}
