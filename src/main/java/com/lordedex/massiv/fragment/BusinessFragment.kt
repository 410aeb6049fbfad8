/*
 * Shows a bottom sheet holding a single padded TextView with the business_profile_message string,
 * filled with the business name that newInstance stores in the arguments and onCreateView reads
 * back.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.toyotaconnected.share.R

/** Tells a customer whose rentals the business pays for that no card of their own is chosen. */
class BusinessFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            setPadding(48, 48, 48, 48)
            // A missing or null name becomes an empty string, so the message still formats.
            text = getString(R.string.business_profile_message, requireArguments().getString(BUSINESS_NAME) ?: "")
        }

    companion object {
        private const val BUSINESS_NAME = "business_name"

        @JvmStatic
        fun newInstance(businessName: String?) = BusinessFragment().apply {
            // The arguments bundle is kept when the framework recreates the fragment, so the name
            // is still there after recreation.
            arguments = Bundle().apply { putString(BUSINESS_NAME, businessName) }
        }
    }
}
