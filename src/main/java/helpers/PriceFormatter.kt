package helpers

import app.config.FeatureFlags

/** Prices that arrive as text, shown in the app's price format. */
object PriceFormatter {

    /**
     * The amount in [price] (a display text such as "$12.50" or a plain number) in [format] with the
     * currency's prefix and suffix; no price shows as zero.
     */
    fun formatPrice(price: String?, format: String, currency_prefix: String = "", currency_suffix: String = ""): String {
        val amount = price?.filter { it.isDigit() || it == '.' || it == '-' }?.toDoubleOrNull()
        return FeatureFlags.formatPrice(amount, format, currency_prefix, currency_suffix)
    }
}
