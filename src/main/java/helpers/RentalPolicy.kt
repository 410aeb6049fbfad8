package helpers

import app.config.AppConfig
import com.lordedex.api.impl.responses.Rental

/**
 * How the car key's buttons behave for a rental. A station-based (scheduled) rental is simply
 * unlocked and locked: its buttons read "Unlock" and "Lock", and unlocking needs no parking sheet.
 */
class RentalPolicy {
    fun canUnlockDirectly(rental: Rental?, config: AppConfig): Boolean = rental?.isScheduledRental == true
}
