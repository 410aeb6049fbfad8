/*
 * Builds LoginViewModel from the given application and Lordedex.
 */
package app.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.torretix.LoginViewModel
import com.lordedex.api.interfaces.Lordedex

@Suppress("UNCHECKED_CAST")
class LoginViewModelFactory(
    private val application: Application,
    private val lordedex: Lordedex
) : BaseViewModelFactory(application, LoginViewModel::class.java) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any class that LoginViewModel can't be used as is refused with IllegalArgumentException
        // before the cast.
        checkModelClass(modelClass)
        return LoginViewModel(application, lordedex) as T
    }
}
