package app.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.torretix.LordedexAccountViewModel
import com.lordedex.api.interfaces.Lordedex

/**
 * lordedex comes before the required application, so Kotlin callers relying on its default must
 * pass application by name.
 */
@Suppress("UNCHECKED_CAST", "UNCHECKED_CAST")
class LordedexAccountViewModelFactory(
    private val lordedex: Lordedex = Lordedex.getInstance(),
    private val application: Application
) : BaseViewModelFactory(application, LordedexAccountViewModel::class.java) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        checkModelClass(modelClass)
        return LordedexAccountViewModel(lordedex, application) as T
    }
}
