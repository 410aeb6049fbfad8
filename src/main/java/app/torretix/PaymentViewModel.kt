package app.torretix

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config.ApplicationHelper
import app.config.ProfileModeManager
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex

/** Choosing the payment card a booking is paid with. */
class PaymentViewModel(
    application: Application,
    private val lordedex: Lordedex
) : ErrorViewModel(application) {

    /** Saving is under way, or it ended (with the error, if it failed). */
    class ViewState(val isLoading: Boolean, val error: Error?)

    private val stateLiveData = MutableLiveData<ViewState>()
    val state: LiveData<ViewState> get() = stateLiveData

    /** Business profiles choose among all their cards; personal ones see the card in use. */
    fun isBusinessMode(): Boolean = ProfileModeManager(ApplicationHelper.getInstance(getApplication()), lordedex).isBusinessMode

    /** Makes the chosen card the one in use. */
    fun saveSelectedCards(cards: List<CreditCard>) {
        val card = cards.firstOrNull() ?: return
        stateLiveData.value = ViewState(true, null)
        lordedex.markPaymentCardInUse(card, { stateLiveData.value = ViewState(false, it) }) {
            stateLiveData.value = ViewState(false, null)
        }
    }
}
