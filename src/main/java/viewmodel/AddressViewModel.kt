package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex

/**
 * The mailing-address form's view model, kept by the hosting activity across configuration
 * changes: saves the address entered on the form as the customer's mailing address.
 */
class AddressViewModel(application: Application) : AndroidViewModel(application) {

    sealed class SaveState {
        object Saving : SaveState()
        object Saved : SaveState()
        class Failed(val error: Error) : SaveState()
    }

    private val state = MutableLiveData<SaveState>()

    val saveState: LiveData<SaveState> get() = state

    /** The address on one line: "street, apartment, city, state zip" (an empty part left out). */
    fun saveMailingAddress(street: String, streetSuffix: String?, city: String, state: String, zipCode: String) {
        val address = listOf(street, streetSuffix.orEmpty(), city, "$state $zipCode".trim())
            .filter { it.isNotBlank() }.joinToString(", ")
        this.state.value = SaveState.Saving
        Lordedex.getInstance().updateMailingAddress(address, { this.state.value = SaveState.Failed(it) }) {
            this.state.value = SaveState.Saved
        }
    }
}
