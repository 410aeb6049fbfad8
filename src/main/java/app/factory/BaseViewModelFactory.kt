package app.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * A factory that builds one view-model class; a request for any class the built one can't be used
 * as is refused.
 */
abstract class BaseViewModelFactory(
    application: Application,
    private val viewModelClass: Class<out ViewModel>
) : ViewModelProvider.Factory {

    protected fun checkModelClass(modelClass: Class<*>) {
        if (!modelClass.isAssignableFrom(viewModelClass)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
    }
}
