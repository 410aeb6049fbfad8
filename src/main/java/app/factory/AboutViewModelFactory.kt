/*
 * Builds AboutViewModel from the application and a Lordedex, which defaults to the shared
 * instance.
 */
package app.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.torretix.AboutViewModel
import com.lordedex.api.interfaces.Lordedex

@Suppress("UNCHECKED_CAST")
class AboutViewModelFactory(
    private val application: Application,
    private val lordedex: Lordedex = Lordedex.getInstance()
) : BaseViewModelFactory(application, AboutViewModel::class.java) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any class that AboutViewModel can't be used as throws IllegalArgumentException before
        // the unchecked cast below.
        checkModelClass(modelClass)
        return AboutViewModel(application, lordedex) as T
    }
}
