/*
 * Two independent flows share one viewState. selectProduct answers with FeesLoaded or ShowError.
 * submitCard first checks the connection, then picks a path by payment provider. For Braintree it
 * goes through startBrowserSwitch, which the companion also lends to CreditCardViewModel, and ends
 * in LaunchBrowser or an error. Other providers go through creditCardUtil.addCard, whose success
 * emits HideLoading, TrackEvent and RegistrationComplete in that order. Each way that card
 * submission ends, except the browser launch, sends HideLoading first, closing the progress the
 * screen shows.
 */
package app.torretix

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config.AppConfig
import app.config.CalendarDialogHelper
import com.braintreepayments.api.CardClient
import com.braintreepayments.api.CardDeclinedException
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.RegistrationFees
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.Settings
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.ActivityHost
import com.lordedex.massiv.activity.BraintreeBrowserSwitchActivity
import com.lordedex.massiv.bean.CreditCardInput
import com.toyotaconnected.share.R

/**
 * The payment step of the registration: the membership fee of the chosen product and the card
 * that pays it. Once the card is stored the registration goes on to its next step.
 */
class RegistrationPaymentViewModel(
    application: Application,
    private val lordedex: Lordedex,
    private val asyncRequestHelper: ActivityHost,
    private val creditCardUtil: CalendarDialogHelper
) : AndroidViewModel(application) {

    /**
     * ShowError carries the SDK's Error. The two toast states carry string resources.
     */
    sealed class ViewState {
        class ShowError(val message: Error) : ViewState()
        object HideLoading : ViewState()
        class ShowToast(val messageRes: Int) : ViewState()
        class ShowErrorToast(val messageRes: Int) : ViewState()
        class TrackEvent(val eventName: Int) : ViewState()
        object RegistrationComplete : ViewState()
        class FeesLoaded(val fees: RegistrationFees) : ViewState()
        class LaunchBrowser(val url: String) : ViewState()
    }

    /**
     * Values are set on the main thread, one after another. Active observers receive each one,
     * while inactive observers keep only the latest.
     */
    private val state = MutableLiveData<ViewState>()
    val viewState: LiveData<ViewState> get() = state

    /** The billing address is asked for where the card's zip code is required. */
    fun isBillingInfoRequired(): Boolean = AppConfig.creditCardZipRequired

    /**
     * The logged-in customer is read again on each call, so the result follows a login or logout
     * made elsewhere.
     */
    fun hasCustomer(): Boolean = getCustomer() != null

    fun getCustomer(): Customer? = lordedex.getLoggedInCustomer()

    fun getCustomerEmail(): String? = getCustomer()?.email

    /** Loads the membership fee of [product]. */
    fun selectProduct(product: Service.Product) {
        // A failure puts the SDK's Error into ShowError, and no fees state is sent then.
        lordedex.getRegistrationFees(product, { state.value = ViewState.ShowError(it) }) {
            state.value = ViewState.FeesLoaded(it)
        }
    }

    fun submitCard(input: CreditCardInput, activity: Activity) {
        // With no connection no request is made. HideLoading closes the progress before the
        // offline toast appears.
        if (!asyncRequestHelper.isConnected) {
            state.value = ViewState.HideLoading
            state.value = ViewState.ShowErrorToast(R.string.offline_error_message)
            return
        }
        // This branch returns, so the card is never also added through creditCardUtil.
        if (lordedex.settings.paymentProvider == Settings.PaymentProvider.BRAINTREE) {
            // This handles an error from fetching the card authorization, and the SDK's Error is
            // shown as it is.
            startBrowserSwitch(lordedex, input, {
                state.value = ViewState.HideLoading
                state.value = ViewState.ShowError(it)
            }, {
                state.value = ViewState.HideLoading
                state.value = ViewState.ShowErrorToast(R.string.card_authentication_exception)
            }) { state.value = ViewState.LaunchBrowser(it) }
            return
        }
        // onFailure below only hides the progress, and no error state is emitted from here.
        creditCardUtil.addCard(null, activity, input, object : ActivityHost.SubmitListener {
            override fun onFailure() {
                state.value = ViewState.HideLoading
            }

            override fun onSuccess() {
                state.value = ViewState.HideLoading
                // The tracking event goes out before RegistrationComplete, so an active observer
                // records it before the flow moves on.
                state.value = ViewState.TrackEvent(R.string.registration_credit_card_added)
                state.value = ViewState.RegistrationComplete
            }
        })
    }

    /**
     * This lives in the companion so that the card form outside registration can start the same
     * browser switch with its own callbacks.
     */
    companion object {
        /**
         * The processor checks [input] and gives the page of its card check, which [browser] opens
         * through the browser switch; [declined] when it refuses the card.
         */
        fun startBrowserSwitch(lordedex: Lordedex, input: CreditCardInput, onError: (Error) -> Unit, declined: () -> Unit, browser: (String) -> Unit) {
            // The client token comes from the authorization the SDK fetches. A failure to fetch it
            // goes to onError and never reaches the card client.
            lordedex.getCreditCardAuth(onError) { auth ->
                try {
                    val client = CardClient(auth.clientToken.orEmpty())
                    // The card is tokenized first, and then the verification URL for that token is
                    // asked for. Only a CardDeclinedException from these calls is turned into
                    // declined.
                    val token = client.tokenize(input.cardNumber, input.expirationDate, input.cvv)
                    browser(BraintreeBrowserSwitchActivity.withCard(client.verificationUrl(token), input))
                } catch (e: CardDeclinedException) {
                    declined()
                }
            }
        }
    }
}
