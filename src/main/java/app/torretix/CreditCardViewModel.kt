package app.torretix

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config.CalendarDialogHelper
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Settings
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.ActivityHost
import com.lordedex.massiv.bean.CreditCardInput
import com.toyotaconnected.share.R

/**
 * Adds a payment card from the card form. With the Braintree provider the card is checked on the
 * processor's page, opened through the browser switch; with the others it is added at once.
 */
class CreditCardViewModel(
    application: Application,
    private val lordedex: Lordedex,
    private val asyncRequestHelper: ActivityHost,
    private val creditCardUtil: CalendarDialogHelper
) : AndroidViewModel(application) {

    sealed class ViewState {
        object HideProgress : ViewState()
        class ShowProgress(val progressMessage: Int) : ViewState()
        class ShowError(val errorMessage: Int) : ViewState()
        object Finish : ViewState()
        class StartBrowser(val url: String) : ViewState()
    }

    private val state = MutableLiveData<ViewState>()
    val viewState: LiveData<ViewState> get() = state

    /** The card tag and the default switch matter only where a customer may keep several cards. */
    val isShowOptionalFields: Boolean
        get() = lordedex.settings.supportForMultiplePaymentCards

    val customer: Customer?
        get() = lordedex.getLoggedInCustomer()

    val customerEmail: String?
        get() = customer?.email

    fun hasSavedCustomer() = customer != null

    fun addCard(input: CreditCardInput, activity: Activity) {
        if (!asyncRequestHelper.isConnected) {
            state.value = ViewState.HideProgress
            state.value = ViewState.ShowError(R.string.offline_error_message)
            return
        }
        if (lordedex.settings.paymentProvider == Settings.PaymentProvider.BRAINTREE) {
            RegistrationPaymentViewModel.startBrowserSwitch(lordedex, input, { declined() }, ::declined) { state.value = ViewState.StartBrowser(it) }
            return
        }
        creditCardUtil.addCard(null, activity, input, object : ActivityHost.SubmitListener {
            override fun onFailure() {
                state.value = ViewState.HideProgress
            }

            override fun onSuccess() {
                state.value = ViewState.HideProgress
                state.value = ViewState.Finish
            }
        })
    }

    /** The processor could not check the card. */
    private fun declined() {
        state.value = ViewState.HideProgress
        state.value = ViewState.ShowError(R.string.card_authentication_exception)
    }

    fun handleActivityResult(activity: Activity, requestCode: Int, data: Intent?) {
        if (creditCardUtil.handleResult(activity, requestCode, data)) state.value = ViewState.Finish
    }
}
