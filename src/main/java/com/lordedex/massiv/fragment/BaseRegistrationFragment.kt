/*
 * Base class for registration screens. When the view is created it obtains two view models and
 * only then calls the subclass's setupViews, so subclasses can use both from there on. The shared
 * model is scoped to the parent fragment, so sibling registration screens under that parent get
 * the same instance; it is checked on every resume for a pending step. Subclasses call
 * onRegistrationComplete to report the new customer to analytics and, when enabled, to Branch.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.lordedex.api.impl.responses.PrivacyOption
import com.toyotaconnected.share.R

import io.branch.referral.Branch
import tracking.BranchTracker

import app.config.AnalyticsHelper
import util.AnalyticsSession
import app.torretix.RegistrationViewModel
import app.torretix.RegistrationViewModel3
import app.factory.LordedexViewModelFactory
import app.factory.SharedRegistrationViewModelFactory

import analytics.EventTracker

abstract class BaseRegistrationFragment : BaseAboutDialogFragment() {
    protected var privacyOptions: List<PrivacyOption>? = null
    protected lateinit var registrationUserInfoViewModel: RegistrationViewModel
    protected lateinit var sharedRegistrationViewModel: RegistrationViewModel3
    private fun initViewModels() {
        activity?.run {
            val factory = SharedRegistrationViewModelFactory(application)
            // Scoping to requireParentFragment means this fragment must be hosted as a child
            // fragment; otherwise that call throws IllegalStateException.
            sharedRegistrationViewModel =
                ViewModelProvider(
                    requireParentFragment(), factory
                ).get(
                    RegistrationViewModel3::class.java
                )
            val userInfoFactory = LordedexViewModelFactory(application)
            // This model is scoped to this fragment, so each registration screen gets its own
            // instance.
            registrationUserInfoViewModel = ViewModelProvider(this@BaseRegistrationFragment, userInfoFactory).get(RegistrationViewModel::class.java)
        }
    }

    abstract fun setupViews()
    /**
     * A new map is built on each read. Every listed option maps to true, so [A, B] gives {A=true,
     * B=true}; a null list gives an empty map, and duplicates collapse into one key.
     */
    protected val privacyOptionsMap: Map<PrivacyOption, Boolean>
        get() {
            val privacyOptionBooleanHashMap: MutableMap<PrivacyOption, Boolean> = HashMap()
            privacyOptions?.let {
                for (privacyOption in it) {
                    privacyOptionBooleanHashMap[privacyOption] = true
                }
            }
            return privacyOptionBooleanHashMap
        }

    /**
     * Does nothing unless registration is complete and a current customer exists. The analytics
     * session is opened before the customer and sign-up event are logged and closed after the
     * user_id property is set.
     */
    protected fun onRegistrationComplete() {
        if (registrationUserInfoViewModel.isRegistrationComplete()) {
            val customer = registrationUserInfoViewModel.currentCustomer()
            if (customer != null) {
                AnalyticsSession.beginSession(context)
                EventTracker.setCustomer(customer)
                val eventName = getString(R.string.event_name_mobile_sign_up_initiated)
                EventTracker.logEvent(eventName, HashMap())
                // The same id string is used as the Branch identity and the analytics user_id.
                val customerId = customer.id.toString()
                if (registrationUserInfoViewModel.isBranchEnabled()) {
                    // The Branch calls are skipped when the fragment is not attached to an
                    // activity.
                    activity?.run {
                        Branch.getInstance(applicationContext).setIdentity(customerId)
                        BranchTracker.logEvent(
                            Branch.getInstance(applicationContext),"Registration Success")
                    }
                }
                AnalyticsHelper.setUserProperty("user_id", customerId)
                AnalyticsSession.endSession(context)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (sharedRegistrationViewModel.hasPendingStep()) {
            sharedRegistrationViewModel.resumeRegistration()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModels()
        setupViews()
    }
}
