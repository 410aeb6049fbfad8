/*
 * Creates RegistrationViewModel from the application and a lordedex that defaults to
 * Lordedex.getInstance(). The default is evaluated once per factory.
 */
package app.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.torretix.RegistrationViewModel
import com.lordedex.api.interfaces.Lordedex

@Suppress("UNCHECKED_CAST", "UNCHECKED_CAST")
class LordedexViewModelFactory(
    private val application: Application,
    private val lordedex: Lordedex = Lordedex.getInstance()
) : BaseViewModelFactory(application, RegistrationViewModel::class.java) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The base factory checks modelClass before the view model is constructed.
        checkModelClass(modelClass)
        return RegistrationViewModel(application, lordedex) as T
    }
}
