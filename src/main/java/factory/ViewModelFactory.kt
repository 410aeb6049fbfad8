/*
 * Creates an AddressViewModel; checkModelClass from BaseViewModelFactory sees the requested class
 * first, and the cast to T is unchecked, hence the suppression.
 */
package factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.factory.BaseViewModelFactory
import viewmodel.AddressViewModel

@Suppress("UNCHECKED_CAST")
class ViewModelFactory(
    private val application: Application
) : BaseViewModelFactory(application, AddressViewModel::class.java) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        checkModelClass(modelClass)
        return AddressViewModel(application) as T
    }
}
