/*
 * Drives account verification for the logged-in customer: resending the activation code, changing
 * the phone number and submitting the code. Each outcome is reported through one LiveData of
 * VerificationState. Every action posts Loading, then calls Lordedex with an error callback and a
 * success callback. In either callback the state is set to Idle synchronously before the outcome
 * is posted. The verification mode from settings decides whether the contact shown is the e-mail
 * address or the phone number.
 */
package app.torretix

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lordedex.api.domain.userprofile.UpdateUserProfileModel
import com.lordedex.api.impl.mapper.NotificationMode
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.toyotaconnected.share.R

class VerificationViewModel(
    application: Application,
    private val lordedex: Lordedex
) : ErrorViewModel(application) {
    /**
     * ContactInfo and PhoneNumber carry the value to display after a resend or a profile update.
     * Verified carries no payload.
     */
    sealed class VerificationState {
        class Loading(val messageId: Int) : VerificationState()
        object Idle : VerificationState()
        class Failed(val error: Error) : VerificationState()
        class ContactInfo(val contactInfo: String) : VerificationState()
        class PhoneNumber(val phoneNumber: String) : VerificationState()
        object Verified : VerificationState()
    }

    private val state = MutableLiveData<VerificationState>()

    fun getState(): LiveData<VerificationState> {
        return state
    }

    // E-mail or phone number of the logged-in customer, depending on the configured verification mode.
    fun getVerificationContact(): String? {
        // With no logged-in customer there is no contact, so a successful resend posts nothing
        // after Idle.
        val customer = lordedex.getLoggedInCustomer() ?: return null
        // Any mode other than EMAIL falls back to the phone number.
        return if (lordedex.settings.customerVerificationMode == NotificationMode.EMAIL) {
            customer.email
        } else {
            customer.phoneNumber
        }
    }

    fun getVerificationMode(): NotificationMode {
        return lordedex.settings.customerVerificationMode
    }

    fun isPhoneNumberEditEnabled(): Boolean {
        return lordedex.settings.isPhoneNumberEditEnabled
    }

    fun resendActivationCode() {
        state.postValue(VerificationState.Loading(R.string.progress_message_create_account))
        lordedex.resendActivationCode({ error ->
            state.value = VerificationState.Idle
            state.postValue(VerificationState.Failed(error))
        }, {
            state.value = VerificationState.Idle
            // The contact is recomputed from the current customer and mode rather than cached.
            getVerificationContact()?.let { contactInfo ->
                state.postValue(VerificationState.ContactInfo(contactInfo))
            }
        })
    }

    fun updatePhoneNumber(phoneNumber: String) {
        // The customer's current mailing address is sent along with the new number. It becomes
        // null when no customer is logged in.
        val model = UpdateUserProfileModel.Builder()
            .phoneNumber(phoneNumber)
            .mailingAddress(lordedex.getLoggedInCustomer()?.mailingAddressDisplay)
            .build()
        state.postValue(VerificationState.Loading(R.string.progress_loading_title))
        lordedex.updateProfile(getApplication(), model, { error ->
            state.value = VerificationState.Idle
            state.postValue(VerificationState.Failed(error))
        }, {
            state.value = VerificationState.Idle
            // The number shown is re-read from the logged-in customer after the update rather than
            // taken from the argument. If it is null, the state stays Idle.
            lordedex.getLoggedInCustomer()?.phoneNumber?.let { phoneNumber ->
                state.postValue(VerificationState.PhoneNumber(phoneNumber))
            }
        })
    }

    /**
     * On success only Verified is posted. The customer is not re-read here.
     */
    fun verifyAccount(code: String) {
        state.postValue(VerificationState.Loading(R.string.progress_message_create_account))
        lordedex.verifyAccount(getApplication(), code, { error ->
            state.value = VerificationState.Idle
            state.postValue(VerificationState.Failed(error))
        }, {
            state.value = VerificationState.Idle
            state.postValue(VerificationState.Verified)
        })
    }
}
