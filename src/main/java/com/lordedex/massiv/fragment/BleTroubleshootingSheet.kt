/*
 * A help bottom sheet with tips for Bluetooth connection problems. Creating the view inflates the
 * binding and logs a screen-shown analytics event, so a new event is logged each time the view is
 * rebuilt. The second info text then receives the Android-specific body, and the close button
 * dismisses the sheet.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.binding.TipsBleIssuesBottomSheetBinding
import app.config.Analytics2
import com.toyotaconnected.share.R

class BleTroubleshootingSheet : BottomSheetDialogFragment() {

    /**
     * Assigned in onCreateView and used in onViewCreated, which runs after it.
     */
    private lateinit var binding: TipsBleIssuesBottomSheetBinding

    companion object {
        fun newInstance() = BleTroubleshootingSheet()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.HelpBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = TipsBleIssuesBottomSheetBinding.inflate(inflater, container, false)
        Analytics2.track(getString(R.string.ble_hint_screen_shown), "screen")
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set from a resource with getText, so any styled spans in the string are kept.
        binding.twoInfoText.text = getText(R.string.ble_troubleshooting_body2_android)

        binding.closeButton.setOnClickListener {
           dismiss()
        }
    }
}
