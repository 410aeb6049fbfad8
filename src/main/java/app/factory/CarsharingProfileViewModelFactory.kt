package app.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.torretix.CarsharingProfileViewModel
import com.lordedex.api.interfaces.Carsharing

@Suppress("UNCHECKED_CAST", "UNCHECKED_CAST")
class CarsharingProfileViewModelFactory(
    private val application: Application,
    private val carsharing: Carsharing
) : BaseViewModelFactory(application, CarsharingProfileViewModel::class.java) {

    /**
     * Only application and carsharing reach the view model; carsharing has no default, so callers
     * choose the instance.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        checkModelClass(modelClass)
        return CarsharingProfileViewModel(application, carsharing) as T
    }
}
