/*
 * Shows a bottom sheet about an RFID card, in one of two versions picked by a boolean argument:
 * before ordering or after the order is complete. The host context must implement
 * RfidOrderedCallBackInterface, which onAttach checks. The close button and the support link both
 * report back through that interface, and in the order-complete version each also acknowledges the
 * order. The logged-in customer's mailing address is shown when one is available.
 */
package com.lordedex.massiv.fragment

import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.RfidCardBottomSheetBinding
import app.config.LinkTextBuilder
import com.lordedex.api.interfaces.Lordedex
import com.toyotaconnected.share.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import callback.RfidOrderedCallBackInterface

class RfidCardBottomSheet : BottomSheetDialogFragment() {
    companion object {
        /**
         * With no argument given, the sheet shows the version for a card that has not been
         * ordered.
         */
        fun newInstance() = newInstanceForOrderStatus(false)

        fun newInstanceForOrderStatus(isRfidOrderComplete: Boolean): RfidCardBottomSheet {
            val fragment = RfidCardBottomSheet()
            // This key must match the one read back in onViewCreated.
            val args = Bundle().apply { putBoolean("isRfidOrderComplete", isRfidOrderComplete) }
            fragment.setArguments(args)
            return fragment
        }
    }

    private lateinit var rfidOrderedCallBackInterface: RfidOrderedCallBackInterface
    private lateinit var binding: RfidCardBottomSheetBinding

    private fun onCloseClicked(isRfidOrderComplete: Boolean, view: View) {
        // The sheet is dismissed before the acknowledgement callback runs; the acknowledgement is
        // sent only in the order-complete version.
        dismiss()
        if (isRfidOrderComplete) {
            rfidOrderedCallBackInterface.onOrderAcknowledged()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface fails right away, with a message naming the
        // activity, rather than at the first click.
        rfidOrderedCallBackInterface = try {
            context as RfidOrderedCallBackInterface
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement RfidOrderedCallBackInterface")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RfidCardBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val arguments = this.arguments
        // If arguments are missing, the value falls back to false, so the not-ordered version is
        // shown.
        val isRfidOrderComplete =
            arguments?.getBoolean("isRfidOrderComplete") ?: false

        binding.closeButton.setOnClickListener { view -> onCloseClicked(isRfidOrderComplete, view) }

        val loggedInCusomter = Lordedex.getInstance().getLoggedInCustomer()
        // When there is no logged-in customer or no address, the address text keeps its layout
        // default.
        loggedInCusomter?.mailingAddressDisplay?.let {
            binding.addressText.text = it
        }

        val supportLinkSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                dismiss()
                // The support callback always runs first, and the acknowledgement follows only in
                // the order-complete version.
                rfidOrderedCallBackInterface.onSupportClicked()
                if (isRfidOrderComplete) {
                    rfidOrderedCallBackInterface.onOrderAcknowledged()
                }
            }
        }
        val descriptionText = binding.supportText
        // The builder receives the description, the member-support link text and the span that
        // handles taps on it.
        descriptionText.text = LinkTextBuilder().build(
            if (!isRfidOrderComplete) getString(R.string.rfid_card_bottom_sheet_support_desc) else getString(
                R.string.rfid_card_ordered_bottom_sheet_support_description
            ),
            getString(R.string.rfid_card_member_support),
            supportLinkSpan
        )
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        descriptionText.movementMethod = LinkMovementMethod.getInstance()

        // Headline and description follow the same flag that chose the support text, so all three
        // texts always describe the same version.
        if (isRfidOrderComplete) {
            binding.headlineText.text = getString(R.string.rfid_card_ordered_bottom_sheet_headline)
            binding.descriptionText.text = getString(R.string.rfid_card_ordered_bottom_sheet_description)
        } else {
            binding.headlineText.text = getString(R.string.rfid_card_bottom_sheet_header)
            binding.descriptionText.text = getString(R.string.rfid_card_bottom_sheet_desc);
        }
    }
}
