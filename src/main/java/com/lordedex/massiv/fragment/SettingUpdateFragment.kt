/*
 * A bottom sheet that shows a message, an optional header and an update button. newInstance stores
 * the texts in the fragment arguments, onViewCreated reads them back under the same keys, and
 * button taps go to the listener registered through setSettingsClickListener. Until a listener is
 * registered, taps are ignored.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lordedex.massiv.view.DebouncingButton
import com.toyotaconnected.share.R

class SettingUpdateFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * The key strings must match the ones read in onViewCreated. A null header makes that
         * method skip the header block.
         */
        fun newInstance(message: String,headerMessage: String?): SettingUpdateFragment {
            val args = Bundle().apply {
                putString("key_message", message)
                putString("key_message_header", headerMessage)
            }
            return SettingUpdateFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * Stays null until setSettingsClickListener is called, and the tap handler uses a safe call,
     * so earlier taps do nothing.
     */
    private var clickListener: SettingsBottomSheetClickListener? = null

    interface SettingsBottomSheetClickListener {
        fun onUpdateClicked()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_setting_update,container, false)
        view.findViewById<DebouncingButton>(R.id.updateButton).setOnClickListener {
            clickListener?.onUpdateClicked()
        }
        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getString("key_message")?.let { message ->
            requireView().findViewById<TextView>(R.id.messageText).text = message
        }
        // The header view is made visible only when a header string was passed, so its layout
        // state is kept when there is none.
        arguments?.getString("key_message_header")?.let { header ->
            requireView().findViewById<TextView>(R.id.messageHeaderText).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.messageHeaderText).text = header
        }
    }

    fun setSettingsClickListener(settingsBottomSheetClickListener: SettingsBottomSheetClickListener) {
        clickListener = settingsBottomSheetClickListener
    }
}
