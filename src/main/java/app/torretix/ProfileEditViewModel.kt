/*
 * Drives a profile-editing screen by publishing SettingsState snapshots of loading flag, progress
 * type, customer, message and error. Most public actions first post a loading state, then call the
 * lordedex API with a failure callback and a success callback. On success, postState fetches the
 * customer again before publishing; on failure, the state carries the cached logged-in customer
 * with the error. submitProfile chains a profile update and then optional privacy decisions, and
 * each path ends in a SAVE state; the other methods read settings or forward to the two helpers.
 */
package app.torretix

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lordedex.api.domain.userprofile.UpdateUserProfileModel
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.PrivacyOption
import com.lordedex.api.impl.responses.ProfileType
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import app.config.ProfileModeManager
import app.config.RegistrationFlowHelper

class ProfileEditViewModel(
    application: Application,
    private val lordedex: Lordedex,
    private val profileTypeHelper: ProfileModeManager,
    private val registrationFlowHelper: RegistrationFlowHelper
) : ErrorViewModel(application) {

    private val stateLiveData = MutableLiveData<SettingsState>()
    val state: LiveData<SettingsState> get() = stateLiveData

    /**
     * Seeds the state with only the cached logged-in customer, which may be null, before any
     * request runs.
     */
    init {
        stateLiveData.postValue(
            SettingsState(
                customer = lordedex.getLoggedInCustomer()
            )
        )
    }

    /**
     * This is the last step of submitProfile, so both outcomes report under SAVE, and success
     * fetches the customer again through postState.
     */
    private fun sendPrivacyDecisions(decisions: Map<PrivacyOption, Boolean>) {
        lordedex.sendPrivacyDecisions(
            decisions,
            { postFailure(ProgressType.SAVE, it) },
            { postState(ProgressType.SAVE) }
        )
    }

    private fun hasProfileChanges(
        newPhone: String?,
        newMailingAddress: String?,
        newMembershipNumber: String?
    ): Boolean {
        // With no logged-in customer nothing counts as changed, so updateProfile goes straight to
        // onDone.
        val customer: Customer = lordedex.getLoggedInCustomer() ?: return false
        // Mailing address differences always count, including null against a set value. Membership
        // number counts only when a new value is given that differs from the stored one, an
        // absent stored number counting as empty. Phone counts only when a new value is given.
        return newMailingAddress != customer.mailingAddressDisplay ||
                (newMembershipNumber != null && newMembershipNumber != customer.externalMembershipNumber.orEmpty()) ||
                (newPhone != null && newPhone != customer.phoneNumber)
    }

    private fun updateProfile(
        newPhone: String?,
        newMailingAddress: String?,
        newMembershipNumber: String?,
        onDone: () -> Unit
    ) {
        // A request needs both a detected change and a non-null address, because the address is
        // always set on the builder; otherwise onDone runs at once without a request.
        if (hasProfileChanges(newPhone, newMailingAddress, newMembershipNumber) && newMailingAddress != null) {
            // Phone and membership number are added only when given, so null fields are left out
            // of the request.
            val updateUserProfileModel = UpdateUserProfileModel.Builder()
                .mailingAddress(newMailingAddress)
                .let { if (newPhone != null) it.phoneNumber(newPhone) else it }
                .let { if (newMembershipNumber != null) it.membershipNumber(newMembershipNumber) else it }
                .build()
            // On failure a SAVE error is posted and onDone still runs, so the privacy step or a
            // final state can follow that error.
            lordedex.updateProfile(
                getApplication(),
                updateUserProfileModel,
                { failThen(it, onDone) },
                onDone
            )
        } else {
            onDone()
        }
    }

    /**
     * Trace: phone null, address equal to the stored one and membership null find no change, so no
     * update is sent, and with null privacy options postState(SAVE) publishes the fetched
     * customer.
     */
    fun submitProfile(
        newPhone: String?,
        newMailingAddress: String?,
        newMembershipNumber: String?,
        newPrivacyOptions: Map<PrivacyOption, Boolean>?
    ) {
        postLoading(ProgressType.SAVE)
        updateProfile(newPhone, newMailingAddress, newMembershipNumber) {
            // The elvis applies only when newPrivacyOptions is null; sendPrivacyDecisions returns
            // Unit, so a non-null map never falls through.
            newPrivacyOptions?.let {
                sendPrivacyDecisions(it)
            } ?: postState(ProgressType.SAVE)
        }
    }

    /**
     * True only when business-to-business is enabled and the logged-in customer is PERSONAL; no
     * customer gives false.
     */
    fun isBusinessProfilePersonal() = lordedex.settings.businessToBusinessEnabled &&
            lordedex.getLoggedInCustomer()?.profileType == ProfileType.PERSONAL

    fun completeStep() {
        registrationFlowHelper.setStepsPending(true)
    }

    /**
     * A null setting counts as disabled.
     */
    fun isDriversLicenseUpdateEnabled() = lordedex.settings.customerUpdatingDriversLicenseEnabled ?: false

    fun isPhoneNumberEditable() = lordedex.settings.isPhoneNumberEditEnabled

    fun isProfileTypeRequired() = profileTypeHelper.isProfileTypeRequired()

    /**
     * Old steps are cleared before reservation steps are built. No loading state is posted, and
     * results arrive under GET_RESERVATION_STEPS.
     */
    fun loadReservationSteps() {
        registrationFlowHelper.resetSteps()
        registrationFlowHelper.createReservationSteps(
            getApplication(),
            { postFailure(ProgressType.GET_RESERVATION_STEPS, it) },
            { postState(ProgressType.GET_RESERVATION_STEPS) }
        )
    }

    fun isLicenseAboutToExpire(): Boolean {
        val customer = lordedex.getLoggedInCustomer()
        return customer != null && customer.licenseIsAboutToExpire
    }

    fun linkBusinessProfile(inviteCode: String) {
        postLoading(ProgressType.LINK_BUSINESS_PROFILE)
        lordedex.linkBusinessProfile(
            inviteCode,
            { postFailure(ProgressType.LINK_BUSINESS_PROFILE, it) },
            { postState(ProgressType.LINK_BUSINESS_PROFILE) }
        )
    }

    fun sendPasswordReset() {
        // With no customer or no phone number nothing is posted, not even a loading state.
        val initiatedPhone: String? = lordedex.getLoggedInCustomer()?.phoneNumber
        if (initiatedPhone != null) {
            postLoading(ProgressType.CHANGE_PASSWORD)
            // The second argument is null. Success shows the first returned string, an empty
            // string for an empty list, and a null message for a null result.
            lordedex.sendPasswordResetLink(
                initiatedPhone,
                null,
                { postFailure(ProgressType.CHANGE_PASSWORD, it) },
                { postState(ProgressType.CHANGE_PASSWORD, it?.getOrElse(0) { "" }) }
            )
        }
    }

    /**
     * Fetches the customer again so the state shows server data. A fetch failure is reported under
     * SAVE whatever progressType was passed.
     */
    private fun postState(
        progressType: ProgressType?,
        message: String? = null
    ) {
        lordedex.getCustomer({
            postFailure(ProgressType.SAVE, it)
        }, {
            stateLiveData.postValue(
                SettingsState(
                    loading = false,
                    progressType = progressType,
                    customer = it,
                    message = message
                )
            )
        })
    }

    /**
     * Uses the cached customer instead of fetching again, so the error state needs no further
     * request.
     */
    private fun postFailure(
        progressType: ProgressType?,
        error: Error?
    ) {
        stateLiveData.postValue(
            SettingsState(
                loading = false,
                progressType = progressType,
                customer = lordedex.getLoggedInCustomer(),
                error = error
            )
        )
    }

    private fun failThen(error: Error, onFail: () -> Unit) {
        postFailure(ProgressType.SAVE, error)
        onFail()
    }

    /**
     * postValue merges values posted before the main thread handles them, so a callback that
     * answers quickly can replace this loading state before observers see it.
     */
    private fun postLoading(progressType: ProgressType) {
        stateLiveData.postValue(
            SettingsState(
                loading = true,
                progressType = progressType,
                customer = lordedex.getLoggedInCustomer()
            )
        )
    }
}
