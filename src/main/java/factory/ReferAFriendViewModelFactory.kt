/*
 * Creates a ReferAFriendViewModel from the application and the Lordedex handed in; checkModelClass
 * from BaseViewModelFactory sees the requested class first, then the model is cast to T unchecked.
 */
package factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.factory.BaseViewModelFactory
import com.lordedex.api.interfaces.Lordedex
import viewmodel.ReferAFriendViewModel

@Suppress("UNCHECKED_CAST")
class ReferAFriendViewModelFactory(
    private val application: Application,
    private val lordedex: Lordedex
) : BaseViewModelFactory(application, ReferAFriendViewModel::class.java) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        checkModelClass(modelClass)
        return ReferAFriendViewModel(application, lordedex) as T
    }
}
