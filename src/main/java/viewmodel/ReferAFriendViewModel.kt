package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lordedex.api.impl.responses.ReferralsConfiguration
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex

/** The outcome of loading the referral offer: its configuration, or the error that stopped it. */
class ReferralResult(val configuration: ReferralsConfiguration?, val error: Error?)

/** The refer-a-friend offer, loaded from the backend. */
class ReferAFriendViewModel(
    application: Application,
    private val lordedex: Lordedex
) : AndroidViewModel(application) {

    private val result = MutableLiveData<ReferralResult>()

    val referralResult: LiveData<ReferralResult>
        get() = result

    fun loadReferrals() {
        lordedex.getReferralsConfiguration({ error -> result.value = ReferralResult(null, error) }) { configuration ->
            result.value = ReferralResult(configuration, null)
        }
    }

    /** An invite can be shared once the offer is loaded and a customer is logged in to refer. */
    fun canShare(): Boolean = result.value?.configuration != null && lordedex.isCustomerLoggedIn()
}
