/*
 * Builds PaymentViewModel from the given application and Lordedex, neither of which has a default.
 */
package app.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.torretix.PaymentViewModel
import com.lordedex.api.interfaces.Lordedex

@Suppress("UNCHECKED_CAST")
class PaymentViewModelFactory(
    private val application: Application,
    private val lordedex: Lordedex
) : BaseViewModelFactory(application, PaymentViewModel::class.java) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any class that PaymentViewModel can't be used as is refused with
        // IllegalArgumentException before the cast.
        checkModelClass(modelClass)
        return PaymentViewModel(application, lordedex) as T
    }
}
