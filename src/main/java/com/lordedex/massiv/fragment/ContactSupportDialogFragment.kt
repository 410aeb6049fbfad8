/*
 * Shows a bottom sheet with two rows: a call row labelled with the support phone number formatted
 * for the device locale's country, and a cancel row. newInstance stores the number in the
 * arguments bundle, which onAttach reads back, and it assigns the click listener directly on the
 * instance. onViewCreated builds the list and gives it to ContactSupportAdapter, whose Int click
 * callback is forwarded to that listener.
 */
package com.lordedex.massiv.fragment

import android.content.Context
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.ContactSupportBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lordedex.massiv.adapter.ContactSupportAdapter
import com.toyotaconnected.share.R
import viewdata.ContactSupportItem

class ContactSupportDialogFragment : BottomSheetDialogFragment() {
    private lateinit var contactSupportTypesList: List<ContactSupportItem>
    /**
     * This is set only by newInstance and is not kept in the arguments, so a fragment re-created
     * from saved state has no listener and its clicks are dropped by the isInitialized check.
     */
    private lateinit var listener: (Int) -> Unit
    private lateinit var binding: ContactSupportBinding
    /**
     * This stays empty when the arguments carry no number.
     */
    private var phoneNumber = ""

    private fun populateContactTypes(context: Context) {
        // The country of the current configuration's locale selects the formatting convention, for
        // example grouping digits the way that country writes numbers.
        val formattedPhoneNumber: String = PhoneNumberUtils.formatNumber(
            phoneNumber,
            context.resources.configuration.locale.country
        )

        // The list order fixes each row's position: call is first and cancel is second.
        contactSupportTypesList = listOf(
            ContactSupportItem(
                getString(R.string.call, formattedPhoneNumber),
                ContextCompat.getDrawable(context, R.drawable.ic_call_black_24dp)
            ),
            ContactSupportItem(
                getString(R.string.cancel),
                ContextCompat.getDrawable(context, R.drawable.ico_clear)
            )
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Reading the argument in onAttach sets phoneNumber before onViewCreated builds the list
        // from it.
        arguments?.getString("contact_support_phone_number")?.let {
            phoneNumber = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ContactSupportBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateContactTypes(view.context)
        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(view.context)
            adapter = ContactSupportAdapter(contactSupportTypesList) {
                // The guard keeps a click from throwing when no listener was ever assigned.
                if (::listener.isInitialized) listener(it)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(phoneNumber: String, listener: (Int) -> Unit): ContactSupportDialogFragment {
            val args = Bundle()
            args.putString("contact_support_phone_number", phoneNumber)
            val fragment = ContactSupportDialogFragment()
            fragment.arguments = args
            fragment.listener = listener
            return fragment
        }
    }
}
