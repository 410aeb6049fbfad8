/*
 * Sign-in screen. It inflates its binding, builds a LoginViewModel, wires the buttons and field
 * touches to it, and then reacts only to states emitted on stateLiveData, turning each one into a
 * progress, error, dialog or navigation step. Navigation goes through MainActivityHelper and
 * happens only when the host is MainActivity. In agency mode a global layout listener hides
 * loginGroup while the soft keyboard is up. That listener is added in onResume and removed in
 * onPause. FLAG_SECURE is set in onViewCreated and cleared in onDestroy when the view model asks
 * for a secure screen.
 */
package com.lordedex.massiv.fragment

import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager

import androidx.lifecycle.ViewModelProvider

import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.view.DebouncingButton
import com.lordedex.massiv.view.ValidatingFormCardView
import com.lordedex.massiv.view.ValidatingView
import com.toyotaconnected.share.R

import app.config.AlertDialogHelper
import app.config.ApiErrorMessageHelper
import app.config.AppConfig
import util.FuelCardAdapter
import app.config.MainActivityHelper

import app.binding.LoginBinding
import app.torretix.LoginViewModel
import app.factory.LoginViewModelFactory

class LoginFragment : BaseFragment() {

    /**
     * Stays null until onResume reads it from the arguments; updateRegistrationButton chooses the
     * button form from it.
     */
    private var registrationOption: FuelCardAdapter.RegistrationButtonOption? = null
    /**
     * Holds the last detected keyboard state, so loginGroup visibility changes only when that
     * state flips, not on every layout pass.
     */
    private var keyboardVisible = false

    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        checkKeyboardVisibility()
    }

    private fun checkKeyboardVisibility() {
        val rect = Rect()
        binding.loginRootLayout.getWindowVisibleDisplayFrame(rect)
        val screenHeight = binding.loginRootLayout.rootView.height
        // The part of the root view below the visible window frame is taken as keyboard height.
        // For example, a 2000 px screen with rect.bottom at 1200 gives 800 px, which is over 300
        // px, so the group is hidden; with rect.bottom at 1950 it gives 50 px, so the group is
        // shown again.
        val keypadHeight = screenHeight - rect.bottom
        // The keyboard counts as shown once it covers more than 15% of the screen.
        if (keypadHeight > screenHeight * 0.15) {
            if (!keyboardVisible) {
                keyboardVisible = true
                binding.loginGroup.visibility = View.GONE
            }
        } else {
            if (keyboardVisible) {
                keyboardVisible = false
                binding.loginGroup.visibility = View.VISIBLE
            }
        }
    }

    private lateinit var loginViewModel: LoginViewModel
    private lateinit var binding: LoginBinding

    private fun onLoginClicked(view: View) {
        // The forgot-password button is wired here and hands off to the view model.
        loginViewModel.onForgotPasswordClicked()
    }

    private fun onSubmitClicked(view: View) {
        // Raw field text is passed as typed; no result comes back here, and the screen reacts only
        // through handleViewState.
        loginViewModel.signIn(binding.emailField.text.toString(), binding.passwordField.text.toString())
    }

    private fun onSecondaryClicked(view: View) {
        loginViewModel.onSignUpClicked()
    }

    private fun onAgencyLoginClicked(view: View) {
        val activity = activity
        // Only acts when the host is MainActivity; the web registration is started with the flag
        // set to true.
        if (activity != null && activity is MainActivity) {
            MainActivityHelper.forActivity(activity).startWebRegistration(activity, true)
        }
    }

    /**
     * One listener is shared by the email and password fields.
     */
    private val touchListener = View.OnTouchListener { view, motionEvent -> onFieldTouched(view, motionEvent) }

    /**
     * Returning false leaves the touch unconsumed, so the EditText still handles it normally
     * (focus, cursor). performClick keeps click handling consistent for a view that has a touch
     * listener.
     */
    private fun onFieldTouched(view: View, motionEvent: MotionEvent): Boolean {
        if (motionEvent.action == MotionEvent.ACTION_UP) {
            scrollToFocusedView(view)
            view.performClick()
        }
        return false
    }

    /**
     * Waits for the next layout pass, which is often the resize caused by the keyboard opening. It
     * then scrolls 100 ms later. The listener removes itself, so each touch schedules one scroll.
     */
    private fun scrollToFocusedView(view: View) {
        binding.scrollView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                binding.scrollView.postDelayed({ scrollToView(view) }, 100)
                binding.scrollView.viewTreeObserver.removeOnGlobalLayoutListener(this);
            }
        })
    }

    private fun scrollToView(focusedView: View) {
        // Scrolls the form to its top, then focuses the touched field again.
        binding.scrollView.fullScroll(View.FOCUS_UP)
        focusedView.requestFocus()
    }

    companion object {

        /**
         * Argument bundle keys that createInstance writes and onViewCreated and onResume read.
         */
        private const val REGISTRATION_OPTION = "com.toyotaconnected.share.RegistrationOption"
        private const val LOGGED_OUT = "loggedOut"

        @JvmStatic
        fun newInstance(
            registrationOption: FuelCardAdapter.RegistrationButtonOption,
            loggedOut: Boolean
        ): LoginFragment {
            return createInstance(registrationOption, loggedOut)
        }

        fun createInstance(
            registrationOption: FuelCardAdapter.RegistrationButtonOption,
            loggedOut: Boolean
        ): LoginFragment {
            val loginFragment = LoginFragment()
            val arguments = Bundle()
            // The values go into the arguments bundle because the framework restores fragment
            // arguments when it re-creates the fragment.
            arguments.putSerializable(REGISTRATION_OPTION, registrationOption)
            arguments.putBoolean(LOGGED_OUT, loggedOut)
            loginFragment.arguments = arguments
            return loginFragment
        }
    }

    override fun getScreenName(): String {
        return getString(R.string.registration_sign_in_screen_shown)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = LoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isInitialized check is needed because onDestroy can run without onViewCreated ever
        // having assigned the view model.
        if (::loginViewModel.isInitialized && loginViewModel.isSecureScreen()) {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    override fun onPause() {
        super.onPause()
        // Mirrors the registration in onResume, so the keyboard listener is attached only while
        // the fragment is resumed.
        if (loginViewModel.isAgencyLogin()) {
            binding.loginRootLayout.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        }
    }

    override fun onResume() {
        super.onResume()
        setActionBarLogo(R.drawable.logo_small)
        arguments?.let {
            // Read again on each resume, so the button always matches the current arguments.
            registrationOption = it.getSerializable(REGISTRATION_OPTION) as FuelCardAdapter.RegistrationButtonOption
        }
        updateRegistrationButton()
        if (loginViewModel.isAgencyLogin()) {
            binding.loginRootLayout.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ADJUST_RESIZE makes the window shrink when the keyboard opens. The visible-frame check
        // in checkKeyboardVisibility and the layout-triggered scroll both depend on that resize.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val factory = LoginViewModelFactory(requireActivity().application, Lordedex.getInstance())
        loginViewModel = ViewModelProvider(this, factory)[LoginViewModel::class.java]
        // Built only for the side effect of its init block. That block runs setupViews against the
        // email and password fields and the sign-in button from this fragment's binding, which
        // onCreateView has already inflated. The instance is not kept.
        RegistrationSignInCard(context)
        if (loginViewModel.isSecureScreen()) {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        if (loginViewModel.isAgencyLogin()) {
            binding.loginGroup.visibility = View.VISIBLE
            val agencyName = AppConfig.agencyDisplayName
            binding.welcomeTitle.text = String.format(resources.getString(
                                    R.string.agency_login_welcome_text), agencyName)
        }
        if (requireActivity() is MainActivity) {
            val mainActivity = requireActivity() as MainActivity
            val arguments = arguments
            // The logged-out banner is shown only when the host is MainActivity, the loggedOut
            // argument is true and canShowBanner allows it.
            if (arguments != null && arguments.getBoolean(LOGGED_OUT, false) && canShowBanner()) {
                mainActivity.binding.mixedBanner.loggedOutBanner.root.visibility = View.VISIBLE
            }
        }
        binding.forgotPasswordButton.setOnClickListener { onLoginClicked(it) }
        binding.signInButton.setOnClickListener { onSubmitClicked(it) }
        binding.signUpInsteadButton.setOnClickListener { onSecondaryClicked(it) }
        if (loginViewModel.isWebRegistrationEnabled()) {
            binding.webRegisterText.visibility = View.VISIBLE
        } else {
            binding.webRegisterText.visibility = View.GONE
        }
        binding.webRegisterText.setOnClickListener { onAgencyLoginClicked(it) }

        // Observing through viewLifecycleOwner removes the observer when the view is destroyed.
        observeViewModel()

        binding.emailField.editText.setOnTouchListener(touchListener)

        binding.passwordField.editText.setOnTouchListener(touchListener)
    }

    /**
     * CONTINUE_REGISTRATION relabels the button as complete registration, and WEB_REGISTRATION
     * hides it. Any other value, including null, shows the plain sign-up label.
     */
    private fun updateRegistrationButton() {
        val button = binding.signUpInsteadButton
        when (registrationOption) {
            FuelCardAdapter.RegistrationButtonOption.CONTINUE_REGISTRATION -> {
                button.isEnabled = true
                button.text = getString(R.string.registration_complete_registration)
            }

            FuelCardAdapter.RegistrationButtonOption.WEB_REGISTRATION -> {
                button.visibility = View.GONE
            }

            else -> {
                button.isEnabled = true
                button.text = getString(R.string.sign_in_sign_up)
            }
        }
    }

    private fun observeViewModel() {
        loginViewModel.stateLiveData().observe(viewLifecycleOwner) { state ->
            handleViewState(state)
        }
    }

    /**
     * Maps each emitted state to one UI action. Success stores the session, clears the fields and
     * finishes the login, in that order. Pending asks the view model to continue. Idle, Refresh
     * and Navigate act only when the host is MainActivity.
     */
    private fun handleViewState(state: LoginViewModel.ViewState) {
        when (state) {
            is LoginViewModel.ViewState.Message -> {
                showProgress(state.message)
            }

            is LoginViewModel.ViewState.Done -> {
                hideProgress()
            }

            is LoginViewModel.ViewState.ApiError -> {
                ApiErrorMessageHelper.showApiError(state.error, this, state.details)
            }

            is LoginViewModel.ViewState.Success -> {
                loginViewModel.storeSession()
                loginViewModel.resetFields()
                loginViewModel.finishLogin()
            }

            is LoginViewModel.ViewState.Pending -> {
                loginViewModel.continueLogin()
            }

            is LoginViewModel.ViewState.Refresh -> {
                val activity = activity
                if (activity != null && activity is MainActivity) {
                    MainActivityHelper.forActivity(activity).onLoginSucceeded()
                    activity.invalidateOptionsMenu()
                }
            }

            is LoginViewModel.ViewState.Offline -> {
                showErrorDialog(getString(R.string.offline_error_message))
            }

            is LoginViewModel.ViewState.Navigate -> {
                val activity = activity
                if (activity != null && activity is MainActivity) {
                    MainActivityHelper.forActivity(activity).showNextScreen(activity)
                }
            }

            is LoginViewModel.ViewState.ShowPasswordReset -> {
                // The dialog is shown with the child fragment manager, so this fragment owns it.
                PasswordResetFragment().show(childFragmentManager, PasswordResetFragment.tag)
            }

            LoginViewModel.ViewState.Idle -> {
                val activity = activity
                if (activity != null && activity is MainActivity) {
                    MainActivityHelper.forActivity(activity).showAccountScreen(activity)
                }

            }
        }
    }

    /**
     * Shows a message dialog whose single OK button dismisses it.
     */
    private fun showErrorDialog(message: String?) {
        AlertDialogHelper.buildAlertDialog(
            requireContext(),
            message,
            null,
            getString(R.string.ok),
            { dialog: DialogInterface, which: Int -> dismissDialog(dialog, which) },
            null,
            null
        )
            .show()
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Declared inner so its overrides can reach this fragment's binding. The email and password
     * fields are validated, and the sign-in button is the debounced one.
     */
    inner class RegistrationSignInCard(context: Context?) :
        ValidatingFormCardView(context) {
        init {
            setupViews()
        }

        override fun getValidatingViews(): List<ValidatingView> = listOf(
                binding.emailField,
                binding.passwordField
            )
        override fun getDebouncingButton(): DebouncingButton = binding.signInButton
    }
}
