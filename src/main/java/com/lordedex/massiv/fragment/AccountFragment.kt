/*
 * Lets the customer edit phone, mailing address, membership number and a business invite code,
 * plus privacy decisions, and submit them together. The ProfileEditViewModel's state drives the
 * progress, the errors, the one-time filling of the form and the saved toast. The user-info card
 * and the policy view report changes, which turn the save button on or off. The privacy options
 * come straight from the SDK, apart from the view model's customer.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import app.config.ApplicationHelper
import app.config.ProfileModeManager
import app.config.Toaster
import app.factory.ProfileViewModelFactory
import app.torretix.ProfileEditViewModel
import app.torretix.ProgressType
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.view.SettingsEditUserInfoCardView
import com.lordedex.massiv.view.SettingsPolicyView
import com.toyotaconnected.share.R

/**
 * The account screen: the customer's phone, mailing address, membership number and business invite
 * code, and the privacy decisions, saved together.
 */
class AccountFragment : BaseFragment() {

    private lateinit var viewModel: ProfileEditViewModel
    private lateinit var userInfo: SettingsEditUserInfoCardView
    private lateinit var policy: SettingsPolicyView
    private lateinit var saveButton: Button
    /**
     * Keeps the form from being refilled each time the state is emitted again, which would
     * overwrite what the customer typed.
     */
    private var populated = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_account, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment can outlive its view, so a new, empty view must be filled once more.
        populated = false
        val lordedex = Lordedex.getInstance()
        val profiles = ProfileModeManager(ApplicationHelper.getInstance(requireContext()), lordedex)
        viewModel = ViewModelProvider(this, ProfileViewModelFactory(requireActivity().application, lordedex, profiles))[ProfileEditViewModel::class.java]
        userInfo = view.findViewById(R.id.account_user_info)
        policy = view.findViewById(R.id.account_policy)
        saveButton = view.findViewById(R.id.account_save_button)

        // The invite code field is shown only when isBusinessProfilePersonal() returns true.
        userInfo.setInviteCodeVisible(viewModel.isBusinessProfilePersonal())
        // The card reports whether its fields changed, and that value alone sets the button here.
        userInfo.setUserInfoChangeListener { saveButton.isEnabled = it }
        lordedex.getPrivacyOptions(errorHandler) {
            // The answer can arrive after the view is gone, and isReady() drops it then.
            if (!isReady()) return@getPrivacyOptions
            policy.setPrivacyOptions(it)
            // Listening from here on: only the customer's own changes count.
            policy.setOnPolicyChangeListener { changed -> saveButton.isEnabled = changed || userInfo.hasChanges() }
        }
        saveButton.setOnClickListener { save() }

        // Tied to the view's lifecycle, so updates stop when the view is destroyed.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            if (state.loading) showProgress(R.string.loading_message) else hideProgress()
            state.error?.let { onFailure(it) }
            val customer = state.customer
            // Example: the first state with a customer fills the form, and later states with the
            // same customer leave it as typed.
            if (customer != null && !populated) {
                populated = true
                userInfo.populateUserInfo(customer.phoneNumber, customer.mailingAddressDisplay, customer.externalMembershipNumber)
            }
            // A finished save shows as the SAVE progress type with loading over and no error, and
            // the button stays off until the next change.
            if (!state.loading && state.error == null && state.progressType == ProgressType.SAVE) {
                saveButton.isEnabled = false
                Toaster.showResource(context, R.string.account_saved)
            }
        }
    }

    private fun save() {
        // Nothing is sent unless the card accepts its input.
        if (!userInfo.validateInput()) return
        // Linking is requested before the profile submit, and both calls go through the view
        // model.
        if (userInfo.hasInviteCode()) viewModel.linkBusinessProfile(userInfo.inviteCode)
        viewModel.submitProfile(userInfo.phoneNumber, userInfo.address, userInfo.membershipNumber, policy.getPrivacyDecisions())
    }

    override fun onResume() {
        super.onResume()
        // Set on each resume, so the title comes back when the customer returns to this screen.
        setTitle(R.string.menu_account)
    }

    companion object {
        @JvmStatic
        fun newInstance(): AccountFragment = AccountFragment()
    }
}
