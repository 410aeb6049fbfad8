/*
 * Creates VerificationViewModel from the application and a lordedex that defaults to
 * Lordedex.getInstance(). The base factory is told VerificationViewModel is the class it serves.
 */
package app.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.torretix.VerificationViewModel
import com.lordedex.api.interfaces.Lordedex

@Suppress("UNCHECKED_CAST", "UNCHECKED_CAST")
class BookingViewModelFactory(
    private val application: Application,
    private val lordedex: Lordedex = Lordedex.getInstance()
) : BaseViewModelFactory(application, VerificationViewModel::class.java) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This runs first, so the base factory sees modelClass before any view model is built.
        checkModelClass(modelClass)
        return VerificationViewModel(application, lordedex) as T
    }
}
