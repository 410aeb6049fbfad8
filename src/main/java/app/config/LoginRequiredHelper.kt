package app.config

import android.app.Activity
import com.lordedex.api.impl.responses.Customer
import com.toyotaconnected.share.R

/**
 * Lets a logged-in customer go on to reserve only once the registration is complete: the
 * verification, licence and address steps, and a payment card where [show] asks for one.
 * Otherwise an alert says which step is left.
 */
class LoginRequiredHelper(
    private val profileModeManager: ProfileModeManager,
    private val customer: Customer,
    private val flowHelper: RegistrationFlowHelper
) {

    fun show(activity: Activity, paymentRequired: Boolean, onAllowed: () -> Any?) {
        val step = flowHelper.getCurrentStep(activity)
        if (step == RegistrationFlowHelper.Screen.REGISTRATION_COMPLETE ||
            (!paymentRequired && step == RegistrationFlowHelper.Screen.CREDIT_CARD_SCREEN)
        ) {
            onAllowed()
        } else {
            AlertDialogHelper.create(
                activity, activity.getString(R.string.registration_complete_registration),
                activity.getString(R.string.registration_step_missing), activity.getString(R.string.ok)
            ).show()
        }
    }
}
