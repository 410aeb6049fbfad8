package app.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.torretix.InsuranceViewModel
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Lordedex

/**
 * insuranceAddonsEnabled is read once, at factory construction, from the Lordedex singleton even
 * when another lordedex is passed; later setting changes go unseen.
 */
@Suppress("UNCHECKED_CAST", "UNCHECKED_CAST")
class InsuranceViewModelFactory(
    private val carsharing: Carsharing = Carsharing.getInstance(),
    private val insuranceAddonsEnabled: Boolean = Lordedex.getInstance().settings.insuranceAddonsEnabled,
    private val application: Application,
    private val lordedex: Lordedex = Lordedex.getInstance()
) : BaseViewModelFactory(application, InsuranceViewModel::class.java) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        checkModelClass(modelClass)
        return InsuranceViewModel(application, carsharing, insuranceAddonsEnabled, lordedex) as T
    }
}
