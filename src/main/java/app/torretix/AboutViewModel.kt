/*
 * Exposes the configured about-screen links and loads privacy-policy documents into one observable
 * state. loadPrivacyPolicy posts Loading, then the Lordedex callback resets the state to Idle and
 * posts either Failed or Loaded, which a screen observes through getState.
 */
package app.torretix

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lordedex.api.impl.responses.PrivacyPolicyDocument
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.toyotaconnected.share.R

class AboutViewModel(
    application: Application,
    private val lordedex: Lordedex
) : ErrorViewModel(application) {
    /**
     * A load moves from Loading to Idle and then to Failed or Loaded. Idle is set directly, so
     * observers see the reset before the posted outcome.
     */
    sealed class AboutState {
        class Loading(val messageId: Int) : AboutState()
        object Idle : AboutState()
        class Failed(val error: Error) : AboutState()
        class Loaded(val documents: List<PrivacyPolicyDocument>) : AboutState()
    }

    private val state = MutableLiveData<AboutState>()

    fun getState(): LiveData<AboutState> {
        return state
    }

    /**
     * These URL getters read the settings on every call and return null when a link is absent.
     */
    fun getAboutPageUrl(): String? {
        return lordedex.settings.aboutPageUrl
    }

    fun getAboutPartnersUrl(): String? {
        return lordedex.settings.aboutPartnersUrl
    }

    fun getFaqPageUrl(): String? {
        return lordedex.settings.faqPageUrl
    }

    fun getParkingFaqPageUrl(): String? {
        return lordedex.settings.parkingFAQPageUrl
    }

    // Only a logged-in customer has policy documents to fetch; an empty result posts nothing after Idle.
    fun loadPrivacyPolicy() {
        if (lordedex.isCustomerLoggedIn()) {
            state.postValue(AboutState.Loading(R.string.progress_message_retrieving_policy_documents))
            // The first lambda handles the error and the second receives the fetched document
            // list.
            lordedex.getPrivacyPolicyDocumentAgreements({ error ->
                state.value = AboutState.Idle
                state.postValue(AboutState.Failed(error))
            }, { documents ->
                state.value = AboutState.Idle
                if (documents.isNotEmpty()) {
                    state.postValue(AboutState.Loaded(documents))
                }
            })
        }
    }
}
