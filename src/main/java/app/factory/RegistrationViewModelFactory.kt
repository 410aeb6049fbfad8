package app.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.torretix.RegistrationViewModel2
import com.lordedex.api.interfaces.Lordedex

@Suppress("UNCHECKED_CAST", "UNCHECKED_CAST")
class RegistrationViewModelFactory(
    private val application: Application,
    private val lordedex: Lordedex
) : BaseViewModelFactory(application, RegistrationViewModel2::class.java) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // RegistrationViewModel2 takes only application and lordedex; lordedex has no default
        // here, so callers must pass it.
        checkModelClass(modelClass)
        return RegistrationViewModel2(application, lordedex) as T
    }
}
