/*
 * Lets the user enter a verification code, submit it, ask for it to be resent, or go back. Typing
 * toggles the submit button, submit shows progress and passes the code to LoginViewModel, and
 * results arrive through its loginResult LiveData, which handleLoginResult turns into either a
 * customer update on the host MainActivity or an error message.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.config.ApiErrorMessageHelper
import app.config.MainActivityHelper
import app.torretix.LoginViewModel
import app.factory.LoginViewModelFactory
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.BaseActivity
import com.lordedex.massiv.activity.MainActivity
import com.toyotaconnected.share.R
import login.LoginResult

class MultiFactorVerificationFragment : BaseAboutDialogFragment() {

    private lateinit var loginViewModel: LoginViewModel

    private fun createInputWatcher(): TextWatcher =
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Whitespace-only input counts as empty and keeps submit disabled; the button is
            // looked up again on every keystroke.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val submitButton: Button = requireView().findViewById(R.id.submitButton)
                submitButton.isEnabled = !s.isBlank()
            }
        }

    private fun handleLoginResult(loginResult: LoginResult) {
        when (loginResult) {
            is LoginResult.Success -> {
                hideProgress()

                // The customer is passed to MainActivityHelper only when the view model has one
                // and the host is a MainActivity; otherwise success only hides progress.
                val customer = loginViewModel.customer
                if (customer != null) {
                    (activity as? MainActivity)?.let { activity ->
                        MainActivityHelper.forActivity(activity).updateCustomer(customer)
                    }
                }
            }
            is LoginResult.Error -> {
                // The exception and message from the result are both handed to the helper along
                // with this fragment.
                ApiErrorMessageHelper.show(loginResult.exception, this, loginResult.message)
            }
        }
    }

    private fun onSubmitClicked(view: View) {
        // Nothing is sent when detached; the code goes to the view model untrimmed, and the
        // outcome arrives later through loginResult.
        context?.let {
            showProgress(R.string.progress_loading_title)

            val codeInput: EditText = requireView().findViewById(R.id.codeInput)
            val code = codeInput.text.toString()
            loginViewModel.submitCode(it, code)
        }
    }

    private fun onResendClicked(view: View) {
        context?.let {
            // Only asks the view model to resend; no progress is shown and the input is left as it
            // is.
            loginViewModel.resendCode(it)
        }
    }

    /**
     * Does nothing unless the host is a BaseActivity.
     */
    private fun onBackClicked(view: View) {
        (activity as? BaseActivity)?.navigateBack()
    }

    // MARK: - Lifecycle --------------------------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_multi_factor_verification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the view model lives as long as the fragment and is not
        // shared with the activity.
        loginViewModel = ViewModelProvider(
            this,
            LoginViewModelFactory(
                requireActivity().application,
                Lordedex.getInstance()
            )
        ).get(LoginViewModel::class.java)

        // Observed with the view lifecycle, so the observer is dropped when the view is destroyed
        // and added again in the next onViewCreated.
        loginViewModel.loginResult.observe(viewLifecycleOwner) {
            handleLoginResult(it)
        }

        view.findViewById<EditText>(R.id.codeInput).addTextChangedListener(createInputWatcher())
        view.findViewById<Button>(R.id.submitButton).setOnClickListener(::onSubmitClicked)
        view.findViewById<TextView>(R.id.resendButton).setOnClickListener(::onResendClicked)
        view.findViewById<LinearLayout>(R.id.backButton).setOnClickListener(::onBackClicked)
    }

    /**
     * The factory takes no arguments, and the fragment reads nothing from a bundle.
     */
    companion object {
        // MARK: - Factory -------------------------------------------------------------------------

        @JvmStatic
        fun newInstance(): MultiFactorVerificationFragment = MultiFactorVerificationFragment()
    }
}
