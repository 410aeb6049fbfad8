/*
 * Base view model that keeps the latest Error in private MutableLiveData and exposes it read-only;
 * postError uses postValue, so it can be called off the main thread.
 */
package app.torretix

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lordedex.api.interfaces.Error

open class ErrorViewModel(
    application: Application
) : AndroidViewModel(application) {

    private val errorLiveData = MutableLiveData<Error>()

    val error: LiveData<Error>
        get() = errorLiveData

    fun postError(error: Error) {
        errorLiveData.postValue(error)
    }
}
