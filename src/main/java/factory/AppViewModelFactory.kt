/*
 * Creates a PastTripDetailViewModel on each create call: checkModelClass from BaseViewModelFactory
 * sees the requested class first, then the new model is cast to T unchecked.
 */
package factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.factory.BaseViewModelFactory
import viewmodel.PastTripDetailViewModel

@Suppress("UNCHECKED_CAST")
class AppViewModelFactory(
    private val application: Application
) : BaseViewModelFactory(application, PastTripDetailViewModel::class.java) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        checkModelClass(modelClass)
        return PastTripDetailViewModel(application) as T
    }
}
