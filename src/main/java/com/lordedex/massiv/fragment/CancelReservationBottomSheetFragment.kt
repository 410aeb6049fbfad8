/*
 * Asks the user to confirm cancelling a reservation in a bottom sheet, and can show a cancellation
 * fee and a call-support button. create stores the fee, message and support flag in the arguments
 * only when a fee is given, and keeps the cancel and support actions as lambda fields, not
 * arguments. onViewCreated reads the arguments to decide what to show, and each action button runs
 * its action, if set, then dismisses the sheet.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.FragmentCancelReservationBinding
import app.config.FeatureFlags
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class CancelReservationBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * The actions are plain fields, not arguments, so a sheet recreated by the system has them
     * unset; the click handlers check isInitialized before invoking them.
     */
    lateinit var cancelReservation: () -> Unit

    lateinit var callSupport: () -> Unit

    private lateinit var binding: FragmentCancelReservationBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentCancelReservationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val cancellationFeeString = arguments?.getString("CANCELLATION_FEE", null)
        // The fee line shows only when the fee is non-blank, the feature flag is on and a message
        // is stored; the message is a format string, so "Fee: %s" with fee "5.00" reads "Fee:
        // 5.00".
        if (cancellationFeeString == null || cancellationFeeString.isBlank() || !FeatureFlags.isCancellationFeesEnabled()) {
            binding.cancellationFeeText.visibility = View.GONE
        } else {
            arguments?.apply {
                val cancellationMessageString = getString("CANCELLATION_MESSAGE")
                cancellationMessageString?.let { message ->
                    binding.cancellationFeeText.visibility = View.VISIBLE
                    binding.cancellationFeeText.text = String.format(message, cancellationFeeString)
                }
            }
        }

        arguments?.apply {
            // These keys are only stored when a fee was given. With no fee the flag reads false,
            // so the support button is shown.
            if (getBoolean("HIDE_SUPPORT_BUTTON", false)) {
                binding.callSupportButton.visibility = View.GONE
            } else {
                binding.callSupportButton.visibility = View.VISIBLE
                binding.callSupportButton.setOnClickListener { onCallSupportClick(it) }
            }
        }

        binding.cancelButton.setOnClickListener { onCancelClick(it) }

        binding.keepButton.setOnClickListener { onKeepClick(it) }
    }

    private fun onCallSupportClick(view: View) {
        if (::callSupport.isInitialized) callSupport.invoke()
        // The sheet is dismissed whether or not an action was set.
        dismiss()
    }

    private fun onKeepClick(view: View) {
        dismiss()
    }

    private fun onCancelClick(view: View) {
        if (::cancelReservation.isInitialized) cancelReservation.invoke()
        dismiss()
    }

    companion object {
        /**
         * The support action defaults to a no-op, so callers that need no support action still
         * leave the field initialized.
         */
        fun create(
            cancellationFee: String?,
            cancelReservationAction: () -> Unit,
            hideSupportButton: Boolean,
            cancellationMessage: String,
            callSupportAction: () -> Unit = {}
        ): CancelReservationBottomSheetFragment {
            val fragment = CancelReservationBottomSheetFragment()
            val args = Bundle()
            cancellationFee?.let {
                args.putString("CANCELLATION_FEE", it)
                args.putBoolean("HIDE_SUPPORT_BUTTON", hideSupportButton)
                args.putString("CANCELLATION_MESSAGE", cancellationMessage)
            }
            fragment.arguments = args
            fragment.cancelReservation = cancelReservationAction
            fragment.callSupport = callSupportAction
            return fragment
        }
    }

}
