/*
 * Runs the privacy-policy step of registration: it shows one decision per privacy option and
 * submits the answers with the registration request builder. Both come from the arguments that
 * create stores, and onViewCreated builds a RegistrationPolicyView from the options and wires the
 * continue button to it. Tapping continue hands the builder and decisions to the registration view
 * model, whose events, observed in setupViews, drive analytics, the end of the step and the move
 * to the next one.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import app.config.Analytics2
import app.binding.RegistrationPolicyBinding
import app.torretix.RegistrationViewModel
import app.config.AnalyticsHelper
import com.lordedex.api.impl.requests.RegistrationUserInfoStepRequest
import com.lordedex.api.impl.responses.PrivacyOption
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.view.RegistrationPolicyView
import com.toyotaconnected.share.R

class RegistrationPrivacyPolicyFragment : BaseRegistrationFragment() {

    override fun getScreenName(): String {
        return getString(R.string.registration_privacy_policy_screen_shown)
    }

    private lateinit var binding: RegistrationPolicyBinding

    /**
     * Navigate here only shows a message. PrivacySubmitted reads the decisions from
     * registrationPolicyView, so it relies on setupPolicyView having run.
     */
    private fun handleViewState(registrationEvent: RegistrationViewModel.RegistrationEvent) {
        when (registrationEvent) {
            is RegistrationViewModel.RegistrationEvent.Navigate -> {
                showMessage(registrationEvent.messageResId)
            }
            is RegistrationViewModel.RegistrationEvent.AuthFailed -> {
                onAuthFailed()
            }
            is RegistrationViewModel.RegistrationEvent.ShowMessage -> {
                messageHandler.invoke(registrationEvent.message)
            }
            is RegistrationViewModel.RegistrationEvent.Finished -> {
                // Finishing notifies the view model, refreshes the options menu when hosted by
                // MainActivity, then clears the stored data and resets the state.
                registrationUserInfoViewModel.onRegistrationFinished()
                (activity as? MainActivity)?.invalidateOptionsMenu()
                registrationUserInfoViewModel.clearRegistrationData()
                registrationUserInfoViewModel.resetRegistrationState()
            }
            is RegistrationViewModel.RegistrationEvent.PrivacySubmitted -> {
                // Consent counts as given only when no decision is false: {a=true, b=true} records
                // consent, {a=true, b=false} tracks a refusal, and an empty map also counts as
                // consent.
                if (!registrationPolicyView.getPrivacyDecisions()
                        .containsValue(false)
                ) {
                    AnalyticsHelper.setPrivacyConsentGiven(true)
                    Analytics2.trackPrivacyConsent(true, registrationUserInfoViewModel.analyticsData())
                } else {
                    Analytics2.trackPrivacyConsent(false, registrationUserInfoViewModel.analyticsData())
                }
                onRegistrationComplete()
                registrationUserInfoViewModel.completePrivacyStep()
            }
            is RegistrationViewModel.RegistrationEvent.Completed -> {
                sharedRegistrationViewModel.showCurrentStep()
            }
        }
    }

    private var registrationRequest: RegistrationUserInfoStepRequest.Builder? = null
    private lateinit var registrationPolicyView: RegistrationPolicyView

    /**
     * The view is created in code and added to the top card; the continue button is only bound
     * here, so without a policy list it never gets a listener.
     */
    private fun setupPolicyView(layoutInflater: LayoutInflater, policyList: MutableList<PrivacyOption>) {
        registrationPolicyView = RegistrationPolicyView(requireContext())
        binding.topCard.addView(registrationPolicyView)
        registrationPolicyView.setPrivacyOptions(policyList)

        bindSubmitButton()
    }

    private fun bindSubmitButton() {

        binding.continueButton.setOnClickListener {
            onSubmitClick(it)
        }
    }

    /**
     * Nothing is submitted while the request builder is null, as when the arguments lacked it.
     */
    private fun onSubmitClick(view: View) {
        registrationRequest?.let {
            registrationUserInfoViewModel.submitPrivacyDecisions(it, registrationPolicyView.getPrivacyDecisions())
        }
    }

    override fun setupViews() {
        // Events are observed with the view lifecycle owner, so setupViews has to run once the
        // view exists.
        registrationUserInfoViewModel.events.observe(viewLifecycleOwner, Observer {
            handleViewState(it)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = RegistrationPolicyBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The keys read here match those written in create; a missing list leaves the policy view
        // unbuilt.
        val policyList = arguments?.getParcelableArrayList<PrivacyOption>("com.toyotaconnected.share.PRIVACY_OPTION_LIST")
        policyList?.let {
            setupPolicyView(layoutInflater, it)

        }
        registrationRequest = arguments?.getParcelable("com.toyotaconnected.share.REGISTRATION_USERINFO_STEP_REQUEST")
    }

    companion object {
        private val TAG = RegistrationPrivacyPolicyFragment::class.java.simpleName

        fun getTag(): String {
            return TAG
        }


        fun create(
            registrationUserInfoStepRequestBuilder: RegistrationUserInfoStepRequest.Builder,
            policies: MutableList<PrivacyOption>
        ): RegistrationPrivacyPolicyFragment {
            val fragment = RegistrationPrivacyPolicyFragment()

            val args = Bundle()
            args.putParcelable("com.toyotaconnected.share.REGISTRATION_USERINFO_STEP_REQUEST", registrationUserInfoStepRequestBuilder)
            // The list is copied into an ArrayList because a Bundle stores Parcelable lists only
            // as ArrayList.
            args.putParcelableArrayList("com.toyotaconnected.share.PRIVACY_OPTION_LIST", ArrayList(policies))

            fragment.arguments = args
            return fragment
        }
    }
}
