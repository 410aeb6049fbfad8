/*
 * Creates ProfileEditViewModel from application, lordedex, profileTypeHelper and a
 * registrationFlowHelper. @JvmOverloads gives Java callers a three-argument constructor. In that
 * case the helper comes from RegistrationFlowHelper.getInstance, using the lordedex and
 * profileTypeHelper passed to the same constructor.
 */
package app.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.config.ProfileModeManager
import app.config.RegistrationFlowHelper
import app.torretix.ProfileEditViewModel
import com.lordedex.api.interfaces.Lordedex

@Suppress("UNCHECKED_CAST", "UNCHECKED_CAST")
class ProfileViewModelFactory @JvmOverloads constructor(
    private val application: Application,
    private val lordedex: Lordedex,
    private val profileTypeHelper: ProfileModeManager,
    private val registrationFlowHelper: RegistrationFlowHelper = RegistrationFlowHelper.getInstance(
        lordedex,
        profileTypeHelper
    )
) : BaseViewModelFactory(application, ProfileEditViewModel::class.java) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        checkModelClass(modelClass)
        // All four values are fixed at construction, so every view model from one factory gets the
        // same helpers.
        return ProfileEditViewModel(application, lordedex, profileTypeHelper, registrationFlowHelper) as T
    }
}
