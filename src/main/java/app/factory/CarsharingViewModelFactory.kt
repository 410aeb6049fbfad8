package app.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.torretix.CarsharingViewModel
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Lordedex

/**
 * Unlike most factories here, lordedex and carsharing have no defaults, so callers supply both
 * instances the view model receives.
 */
@Suppress("UNCHECKED_CAST", "UNCHECKED_CAST")
class CarsharingViewModelFactory(
    private val application: Application,
    private val lordedex: Lordedex,
    private val carsharing: Carsharing
) : BaseViewModelFactory(application, CarsharingViewModel::class.java) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        checkModelClass(modelClass)
        return CarsharingViewModel(application, lordedex, carsharing) as T
    }
}
