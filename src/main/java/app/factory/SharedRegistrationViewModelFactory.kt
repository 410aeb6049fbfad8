package app.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.config.ApplicationHelper
import app.config.ProfileModeManager
import app.config.RegistrationFlowHelper
import app.torretix.RegistrationViewModel3
import com.lordedex.api.interfaces.Lordedex

/**
 * The default registrationFlowHelper is built only when none is passed, at factory construction;
 * it reads ApplicationHelper from application and uses Lordedex.getInstance() for both arguments.
 */
@Suppress("UNCHECKED_CAST", "UNCHECKED_CAST")
class SharedRegistrationViewModelFactory(
    private val application: Application,
    private val registrationFlowHelper: RegistrationFlowHelper = RegistrationFlowHelper.getInstance(
        Lordedex.getInstance(),
        ProfileModeManager(
            ApplicationHelper.getInstance(application),
            Lordedex.getInstance()
        )
    )
) : BaseViewModelFactory(application, RegistrationViewModel3::class.java) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        checkModelClass(modelClass)
        return RegistrationViewModel3(application, registrationFlowHelper = registrationFlowHelper) as T
    }
}
