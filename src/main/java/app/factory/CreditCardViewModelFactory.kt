package app.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.config.CalendarDialogHelper
import app.torretix.CreditCardViewModel
import app.torretix.RegistrationPaymentViewModel
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.ActivityHost

/**
 * Defaults for lordedex and creditCardUtil are evaluated once, at factory construction, so every
 * view model it creates shares them. It makes the card form's CreditCardViewModel and the
 * registration's RegistrationPaymentViewModel.
 */
@Suppress("UNCHECKED_CAST", "UNCHECKED_CAST")
class CreditCardViewModelFactory(
    private val application: Application,
    private val lordedex: Lordedex = Lordedex.getInstance(),
    private val asyncRequestHelper: ActivityHost,
    private val creditCardUtil: CalendarDialogHelper = CalendarDialogHelper()
) : BaseViewModelFactory(application, CreditCardViewModel::class.java) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(RegistrationPaymentViewModel::class.java)) {
            return RegistrationPaymentViewModel(application, lordedex, asyncRequestHelper, creditCardUtil) as T
        }
        checkModelClass(modelClass)
        return CreditCardViewModel(application, lordedex, asyncRequestHelper, creditCardUtil) as T
    }
}
