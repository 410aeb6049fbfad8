package app.config

import com.lordedex.api.interfaces.Lordedex

/** Features that the backend settings switch on or off. */
object FeatureFlags {
    /** Business profiles can be used when the settings enable the business-to-business flow. */
    val isBusinessModeSupported: Boolean
        get() = Lordedex.getInstance().settings.businessToBusinessEnabled
}
