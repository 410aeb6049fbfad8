package app.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.torretix.LordedexSettingsViewModel
import com.lordedex.api.interfaces.Lordedex

/**
 * application only feeds the base factory; it is not stored, and LordedexSettingsViewModel is
 * built from lordedex alone.
 */
@Suppress("UNCHECKED_CAST", "UNCHECKED_CAST")
class LordedexSettingsViewModelFactory(
    private val lordedex: Lordedex = Lordedex.getInstance(),
    application: Application
) : BaseViewModelFactory(application, LordedexSettingsViewModel::class.java) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        checkModelClass(modelClass)
        return LordedexSettingsViewModel(lordedex) as T
    }
}
