/*
 * Shows a Bluetooth help bottom sheet with two actions: closing it, or logging an analytics event
 * and asking the host activity to enable Bluetooth. The view is inflated in onCreateView and its
 * listeners are attached in onViewCreated, so binding is usable only after inflation.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.HelpBottomSheetBinding
import app.config.Analytics2
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lordedex.massiv.activity.BaseActivity
import com.toyotaconnected.share.R

class BluetoothHelpBottomSheet : BottomSheetDialogFragment() {

    private lateinit var binding: HelpBottomSheetBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog theme must be set here, before the dialog is created, or it would not apply
        // to the sheet.
        setStyle(STYLE_NORMAL, R.style.HelpBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is not attached to container, because the returned root becomes the sheet's
        // content.
        binding = HelpBottomSheetBinding.inflate(inflater, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.closeButton.setOnClickListener(this::onCloseClick)
        binding.customerSupportButton.setOnClickListener(this::onBluetoothClick)
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onBluetoothClick(view: View) {
        // The event is logged on every tap. Bluetooth is requested only when the host is a
        // BaseActivity; with any other host the tap does nothing more.
        Analytics2.logEvent(getString(R.string.enable_bluetooth_bottom_banner_button_clicked), "button")
        (activity as? BaseActivity)?.enableBluetooth()
    }

    companion object Factory {
        fun newInstance(): BluetoothHelpBottomSheet {
            return BluetoothHelpBottomSheet()
        }
    }

}
