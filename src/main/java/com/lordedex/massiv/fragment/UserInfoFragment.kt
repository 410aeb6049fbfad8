/*
 * Places the user-info card into the sign-up layout and connects it to two view models.
 * registrationUserInfoViewModel supplies password rules, errors, and the policy documents with
 * their privacy options. sharedRegistrationViewModel receives the card's submitted request
 * together with the last privacy options loaded. A separate button switches to the login screen
 * instead.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.RegistrationUserInfoBinding
import app.binding.UserInfoCardBinding
import app.config.MainActivityHelper
import com.lordedex.api.impl.requests.RegistrationUserInfoStepRequest
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.view.UserInfoCardView
import com.toyotaconnected.share.R

/**
 * The sign-up's first step: name, e-mail, phone and password (checked against the backend's
 * password rules) and the policy documents to agree to. Its request goes on to the privacy step.
 */
class UserInfoFragment : BaseRegistrationFragment(), UserInfoCardView.RegistrationStepListener {

    private lateinit var binding: RegistrationUserInfoBinding
    private lateinit var userInfoCard: UserInfoCardView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = RegistrationUserInfoBinding.inflate(inflater, container, false)
        // Inflated already attached to bottomTopCard (attach is true), so no addView is needed;
        // the card view is the binding's root.
        userInfoCard = UserInfoCardBinding.inflate(inflater, binding.bottomTopCard, true).root
        return binding.root
    }

    override fun setupViews() {
        // Until documents arrive there is nothing to agree to.
        userInfoCard.setAcceptMemberAgreementEnabled(false)
        userInfoCard.setMarketMemberAgreementEnabled(false)
        // Rules are set only when the view model already has them; with null, nothing is set.
        registrationUserInfoViewModel.passwordRules()?.let { userInfoCard.setPassWordRules(it) }
        userInfoCard.setOnRegistrationUserInfoStepFragmentListener(this)
        binding.registrationSignInInsteadButton.setOnClickListener {
            (activity as? MainActivity)?.let { MainActivityHelper.forActivity(it).showLogin(it) }
        }
        registrationUserInfoViewModel.error.observe(viewLifecycleOwner, errorObserver)
        // The agreements arrive as a pair that is split into documents and options. The options
        // are stored before the card receives the documents, so a submit after this point sends
        // them.
        registrationUserInfoViewModel.agreements.observe(viewLifecycleOwner) { (documents, options) ->
            privacyOptions = options
            userInfoCard.setPrivacyPolicyDocuments(documents)
        }
        // Loading starts only after the observers are in place.
        registrationUserInfoViewModel.loadAgreements()
    }

    override fun onRegistrationSubmit(builder: RegistrationUserInfoStepRequest.Builder) {
        // If no agreements arrived, empty options are sent.
        sharedRegistrationViewModel.submitUserInfo(builder, privacyOptions.orEmpty())
    }

    override fun getScreenName(): String = getString(R.string.registration_user_info_screen_shown)

    companion object {
        fun newInstance() = UserInfoFragment()
    }
}
