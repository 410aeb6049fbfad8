/*
 * Runs a multi-step registration flow: the state LiveData of a shared view model decides which
 * child step fragment fills the registration frame and what the header card shows. After the view
 * is created, initViewModel subscribes to state, the window secure flag is set, and only then is
 * startRegistration called. Each step state updates the header from its step id and progress, then
 * swaps the child through showStepFragment, which reuses instances by tag. Loading, idle, message,
 * error and completion states go to the base fragment or MainActivityHelper. On destroy the secure
 * flag is cleared and the view model's registration flag is set to true.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import app.binding.FragmentRegistrationBinding
import app.config.FragmentTransactions
import app.config.MainActivityHelper
import app.torretix.RegistrationViewModel3
import app.factory.SharedRegistrationViewModelFactory
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.ui.registration.identityverification.driver.DriverLicenseFragment
import com.toyotaconnected.share.R
import license.ManualLicenseCorrectionFragment

class RegistrationFragment : BaseFragment() {
    private lateinit var binding: FragmentRegistrationBinding
    private lateinit var sharedRegistrationViewModel: RegistrationViewModel3

    companion object {
        @JvmStatic
        fun newInstance(): RegistrationFragment {
            return RegistrationFragment()
        }
    }

    private fun initViewModel() {
        // The provider is scoped to this fragment, so the view model lives as long as this
        // fragment, and the factory is given the application.
        sharedRegistrationViewModel = ViewModelProvider(
            this,
            SharedRegistrationViewModelFactory(requireActivity().application)
        )
            .get(RegistrationViewModel3::class.java)


        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so binding
        // is never touched without a view.
        sharedRegistrationViewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                is RegistrationViewModel3.ScreenState.ShowMessage -> showMessage(state.resId)

                is RegistrationViewModel3.ScreenState.Idle -> {
                    // Idle only hides progress; the header and the current child fragment stay as
                    // they were.
                    hideProgress()
                }
                is RegistrationViewModel3.ScreenState.ShowError -> errorHandler(state.error)


                is RegistrationViewModel3.ScreenState.RegistrationComplete -> {
                    (activity as? MainActivity)?.let {
                        // Completion is handled only when the host is a MainActivity; with any
                        // other host this state does nothing.
                        MainActivityHelper.forActivity(it).completeRegistration(it)
                    }
                }

                is RegistrationViewModel3.ScreenState.UserInfoStep -> {
                    setHeaderView(state.stepId, state.progress)
                    // This step keeps the default create-account header title and uses a literal
                    // tag instead of a TAG constant.
                    showStepFragment("RegistrationUserInfoStepFragmentClass") { UserInfoFragment.newInstance() }
                }

                is RegistrationViewModel3.ScreenState.VerificationStep -> {
                    setHeaderView(state.stepId, state.progress, getString(R.string.registration_header_account_verification))
                    showStepFragment(
                        AccountVerificationFragment.TAG
                    ) { AccountVerificationFragment.newInstance() }
                }

                is RegistrationViewModel3.ScreenState.DrivingLicenseStep -> {
                    setHeaderView(state.stepId, state.progress, getString(R.string.registration_header_driver_verification))
                    showStepFragment(
                        DriverLicenseFragment.TAG,
                        fragmentConstructor = { DriverLicenseFragment.newInstance(String.format(getString(R.string.registration_step_of),  state.stepId, state.progress)) }
                    )
                }

                is RegistrationViewModel3.ScreenState.ManualLicenseCorrectionStep -> {
                    setHeaderView(state.stepId, state.progress, getString(R.string.registration_header_driver_verification))
                    showStepFragment(
                        ManualLicenseCorrectionFragment.TAG,
                        fragmentConstructor = { ManualLicenseCorrectionFragment.newInstance(state.verificationData) }
                    )

                }

                is RegistrationViewModel3.ScreenState.MailingAddressStep -> {
                    // The mailing address step shows the driver-verification header title.
                    setHeaderView(state.stepId, state.progress, getString(R.string.registration_header_driver_verification))
                    showStepFragment(
                        IdentityFragment.TAG
                    ) { IdentityFragment.newInstance() }
                }
                is RegistrationViewModel3.ScreenState.CreditCardStep -> {
                    setHeaderView(state.stepId, state.progress, getString(R.string.registration_header_payment))
                    showStepFragment(
                        RegistrationPaymentFragment.TAG
                    ) { RegistrationPaymentFragment.newInstance() }
                }

                is RegistrationViewModel3.ScreenState.Loading-> {
                    (activity as? MainActivity)?.let { MainActivityHelper.forActivity(it).showLoading(it) }
                }

                is RegistrationViewModel3.ScreenState.SubmitUserInfo -> {
                    // SubmitUserInfo does not call setHeaderView, so the header keeps the text of
                    // the previous step; the privacy options are copied into a mutable list for
                    // the new fragment.
                    showStepFragment(RegistrationPrivacyPolicyFragment.getTag()) {
                        RegistrationPrivacyPolicyFragment.create(state.registrationUserInfoStepRequestBuilder, state.privacyOptionList.toMutableList())
                    }
                }

            }

        }

    }

    /**
     * Both numbers go into the step format string; for example, setHeaderView(2, 5) formats with 2
     * and 5 and, with no title given, shows the create_account string as the title.
     */
    private fun setHeaderView(currentStep: Int, totalSteps: Int, headerTitle: String = getString(R.string.create_account)) {
        val headerDisplay = String.format(getString(R.string.registration_step_of), currentStep, totalSteps)
        with(binding.headerCard) {
            setHeaderText(headerDisplay, headerTitle)
            visibility = View.VISIBLE
        }
    }

    // --- Fragment transitions
    // Reuses the fragment already added under the tag, otherwise creates a new one
    private fun <T : BaseAboutDialogFragment> showStepFragment(
        tag: String,
        fragmentConstructor: () -> T
    ) {
        // A fragment already registered under the tag is reused; the constructor is called only
        // when the lookup finds nothing.
        val fragment = childFragmentManager.findFragmentByTag(tag) as T? ?: fragmentConstructor()
        FragmentTransactions.replace(
            childFragmentManager,
            R.id.registration_frame,
            fragment,
            tag,
            false
        )
        // The commit is made on the same child manager and fragment, right after the replace is
        // queued.
        FragmentTransactions.commitNow(childFragmentManager, fragment)
    }


    private fun setSecureFlag(isSecure: Boolean) {
        // FLAG_SECURE changes only when the registration feature is enabled; while set, Android
        // blocks screenshots and shows the window only on secure displays.
        if(sharedRegistrationViewModel.isRegistrationFeatureEnabled()) {
            activity?.apply {
                window?.apply {
                    if (isSecure) addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                    else clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentRegistrationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // This clears the flag set in onViewCreated, so screens shown after registration can be
        // captured again.
        setSecureFlag(false)
        sharedRegistrationViewModel.setRegistrationFlag(true)
    }

    override fun onResume() {
        super.onResume()
        setActionBarLogo(R.drawable.logo_small)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        // This must follow initViewModel, because setSecureFlag reads the lateinit view model.
        setSecureFlag(true)
        sharedRegistrationViewModel.startRegistration()
    }


}
