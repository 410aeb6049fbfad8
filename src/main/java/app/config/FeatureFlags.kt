package app.config

import com.lordedex.api.interfaces.Lordedex

/** Features that the backend settings switch on or off. */
object FeatureFlags {
    /** Cancelling a scheduled rental may cost a fee, where the settings enable scheduled rentals. */
    @JvmStatic
    fun isCancellationFeesEnabled(): Boolean = Lordedex.getInstance().settings.isScheduledRentalRequestsEnabled

    /** Business profiles can be used when the settings enable the business-to-business flow. */
    val isBusinessModeSupported: Boolean
        get() = Lordedex.getInstance().settings.businessToBusinessEnabled

    /** A rental's price breakdown and charged card are shown when the backend has payments enabled. */
    @JvmStatic
    fun isPaymentDisplayEnabled(): Boolean = Lordedex.getInstance().settings.paymentsEnabled

    /** Fare estimates are shown when the app is built with them switched on. */
    @JvmStatic
    fun isEstimateEnabled(): Boolean = AppConfig.isFareEstimateEnabled

    /** The estimate line: [format] filled with the label [title] and the amount [price]. */
    @JvmStatic
    fun formatFareEstimate(title: String, price: String?, format: String): String =
        String.format(format, title, price.orEmpty())

    /** [amount] in [format] (prefix, amount, suffix); no amount shows as zero. */
    @JvmStatic
    fun formatPrice(amount: Double?, format: String, currencyPrefix: String = "", currencySuffix: String = ""): String =
        String.format(format, currencyPrefix, amount ?: 0.0, currencySuffix)
}
