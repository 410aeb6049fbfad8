package app.config

import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.ProfileType
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.responses.businesstobusiness.PaymentType
import com.lordedex.api.interfaces.Lordedex

/**
 * A manager class for selecting between personal and business profile modes
 */
class ProfileModeManager(private val preferencesUtil: ApplicationHelper, private val lordedex: Lordedex) {
    /**
     * Get customer's valid payment information.
     *
     * @return true if customer has a valid credit card or business mode is not supported.
     */
    val hasPaymentMethod: Boolean
        get() {
            // When business mode is unsupported this is always true, so no card is demanded.
            // Otherwise a null customer counts as having no valid card.
            return (lordedex.getLoggedInCustomer()?.hasValidCc ?: false) || !FeatureFlags.isBusinessModeSupported
        }

    /**
     * @return Vehicle.ServiceType.BUSINESS if in business profile otherwise Vehicle.ServiceType.PERSONAL
     */
    val serviceType: Vehicle.ServiceType
        get() = if (isBusinessProfile) Vehicle.ServiceType.BUSINESS else Vehicle.ServiceType.PERSONAL

    /**
     * Check if business mode supported for the user.
     *
     * @return true if business-to-business is enabled and the customer has a hybrid profile, false otherwise.
     */
    val isHybridB2B: Boolean
        get() {
            // With no logged-in customer this is false whatever the business-to-business setting
            // says.
            return lordedex.getLoggedInCustomer()?.let {
                lordedex.settings.businessToBusinessEnabled && it.profileType == ProfileType.HYBRID
            } ?: false
        }

    /**
     * Get current selected mode from preferences
     *
     * @return true if the stored profile mode is business
     */
    val isBusinessMode: Boolean
        get() {
            // An absent stored value falls back to personal, so only an explicitly stored BUSINESS
            // value selects business mode.
            return (preferencesUtil.getString(
                PreferenceKeys.PROFILE_MODE,
                Customer.ProfileMode.PERSONAL.value
            ) == Customer.ProfileMode.BUSINESS.value)
        }

    /**
     * @return true if the customer is in business profile otherwise return false
     */
    val isBusinessProfile: Boolean
        get() {
            // A business mode left in preferences is ignored unless the customer is currently
            // hybrid with business-to-business enabled.
            return isHybridB2B && isBusinessMode
        }

    /**
     * Method to get the payment mode for the customer at the time of booking.
     *
     * @return true for deferred paymentType and false otherwise.
     */
    val isDeferredPaymentEnabled: Boolean
        get() {
            // A null customer, business entity or payment type gives false, even in business
            // profile.
            lordedex.getLoggedInCustomer()?.businessEntity?.paymentType?.let {
                return isBusinessProfile && it == PaymentType.DEFERRED;
            }
            return false;
        }

    /**
     * @return true if the customer has to choose between the personal and business profile
     */
    fun isProfileTypeRequired(): Boolean = isHybridB2B

    /**
     * Save the current selected mode in the preferences
     *
     * @param profileMode selected profile mode
     */
    fun setProfileMode(profileMode: Customer.ProfileMode) {
        preferencesUtil.setString(PreferenceKeys.PROFILE_MODE, profileMode.value)
    }
}
