/*
 * A dialog that requests a password reset link by SMS or by email. The mode comes from the client
 * settings. It is read in onCreateView, before onViewCreated uses it to show either the phone
 * input or the email field. The send button calls submitReset, which validates a phone number or
 * takes the email text, then calls sendResetLink. The API callback shows the first server message
 * in an alert and closes the dialog. For any other mode, neither field is configured and the
 * button sends nothing.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.binding.DialogForgotPasswordBinding
import app.config.AlertDialogHelper
import util.PhoneValidator
import com.hbb20.CountryCodePicker
import com.lordedex.api.impl.mapper.NotificationMode
import com.lordedex.api.interfaces.Lordedex
import com.toyotaconnected.share.R

class PasswordResetFragment : BaseDialogFragment() {
    private lateinit var notificationMode: NotificationMode
    private lateinit var binding: DialogForgotPasswordBinding
    /**
     * Replaced whenever the country changes; the field keeps this reference so the old formatter
     * can be removed.
     */
    private var phoneNumberWatcher: PhoneNumberFormattingTextWatcher = PhoneNumberFormattingTextWatcher()

    companion object {
        val tag: String = PasswordResetFragment::class.java.simpleName
    }

    private fun submitReset() {
        when (notificationMode) {
            NotificationMode.SMS -> {
                // The number gets a plus sign and the selected country's calling code, and it is
                // checked before any request is made; an invalid number only sets an error on the
                // field.
                val formattedNumber: String = getFullPhoneNumber(binding.countryCodePicker, binding.phoneField)
                if (PhoneValidator.isValid(formattedNumber)) {
                    sendResetLink(formattedNumber, null)
                } else {
                    binding.phoneField.error = getString(R.string.phone_number_error)
                }
            }
            NotificationMode.EMAIL -> {
                // The email is sent as typed, with no local format check.
                val emailAddress: String = binding.emailField.editText.text.toString()
                sendResetLink(null, emailAddress)
            }
            else -> {}
        }
    }

    /**
     * The field is registered again before reading, so the picker builds the number from the
     * field's current text.
     */
    private fun getFullPhoneNumber(countryCodePicker: CountryCodePicker, phoneField: EditText): String {
        countryCodePicker.registerCarrierNumberEditText(phoneField)
        return countryCodePicker.fullNumberWithPlus
    }

    private fun sendResetLink(phoneNumber: String?, emailAddress: String?) {
        showProgress(R.string.progress_message_sending_change_password_request)
        Lordedex.getInstance().sendPasswordResetLink(
            phoneNumber,
            emailAddress,
            errorWithToastAndDialog
        ) { messages: List<String>? ->
            if (!isSafeToUpdate()) {
                return@sendPasswordResetLink
            }

            hideProgress()
            // A null or empty message list produces an alert with an empty message.
            val message = if (messages.isNullOrEmpty()) "" else messages[0]
            AlertDialogHelper.create(context, "", message, getString(R.string.password_reset_phone_confirm)).show()
            dismiss()
        }
    }

    private fun setupPhoneInput(countryCodePicker: CountryCodePicker, phoneField: EditText) {
        countryCodePicker.registerCarrierNumberEditText(phoneField)
        // The formatter uses the selected country's ISO name code, so digits are grouped by that
        // country's rules.
        phoneNumberWatcher = PhoneNumberFormattingTextWatcher(countryCodePicker.selectedCountryNameCode)
        phoneField.addTextChangedListener(phoneNumberWatcher)
        // Re-create the formatter whenever the selected country changes
        countryCodePicker.setOnCountryChangeListener {
            val countryCode = countryCodePicker.selectedCountryNameCode
            // The old watcher is removed first, so only one formatter is ever attached to the
            // field.
            phoneField.removeTextChangedListener(phoneNumberWatcher)
            phoneNumberWatcher = PhoneNumberFormattingTextWatcher(countryCode)
            phoneField.addTextChangedListener(phoneNumberWatcher)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = DialogForgotPasswordBinding.inflate(inflater, container, false)
        notificationMode = Lordedex.getInstance().settings.passwordResetNotificationType
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // SMS hides the email field, EMAIL hides the phone layout, and any other mode leaves the
        // layout unchanged.
        when (notificationMode) {
            NotificationMode.SMS -> {
                binding.emailField.visibility = View.GONE
                setupPhoneInput(binding.countryCodePicker, binding.phoneField)
            }
            NotificationMode.EMAIL -> {
                binding.emailField.visibility = View.VISIBLE
                binding.phoneLayout.visibility = View.GONE
            }
            else -> {}
        }

        binding.sendResetButton.setOnClickListener { submitReset() }
    }
}
