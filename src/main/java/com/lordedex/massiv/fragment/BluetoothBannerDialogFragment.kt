/*
 * Shows a bottom-sheet banner asking the user to turn Bluetooth on, and logs an analytics event
 * when it is shown and when its button is tapped. When the view is created it subscribes to
 * Bluetooth state through Lordedex.observeBluetooth and closes itself once that state reports
 * enabled. The turn-on button does not dismiss the banner itself; closing follows from the
 * observer. The subscription is kept in a field and disposed in onDestroy, and its errors go to a
 * callback that does nothing.
 */
package com.lordedex.massiv.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.BleBannerBinding
import app.config.Analytics2
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lordedex.api.ble.bluetooth.BluetoothManager
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.interfaces.Lordedex
import com.toyotaconnected.share.R

class BluetoothBannerDialogFragment : BottomSheetDialogFragment() {
    private lateinit var binding: BleBannerBinding
    /**
     * Holds the Bluetooth state subscription opened in onCreateView so onDestroy can dispose it;
     * it is null before the view is created and after disposal.
     */
    private var bluetoothObservable: Observable? = null

    private fun onEnableBluetoothClick(view: View) {
        Analytics2.trackEvent(
            getString(R.string.enable_bluetooth_bottom_banner_button_clicked),
            "button"
        )
        BluetoothManager.enableBluetooth()
    }

    private fun onDismissClick(view: View) {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, which is why it sits in onCreate rather
        // than onCreateView.
        setStyle(
            STYLE_NO_TITLE,
            android.R.style.Theme_DeviceDefault_Dialog_NoActionBar
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = BleBannerBinding.inflate(inflater, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        // A transparent window background lets only the inflated layout's own shape show; the safe
        // calls make this do nothing when no dialog exists.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        Analytics2.trackEvent(
            getString(R.string.enable_bluetooth_bottom_banner_shown),
            "screen"
        )
        // The state callback can arrive after the fragment's state has been saved, so
        // dismissAllowingStateLoss is used, because plain dismiss would throw in that case.
        bluetoothObservable =
            Lordedex.observeBluetooth(BluetoothErrorCallback, { isBluetoothEnabled ->
                if (isBluetoothEnabled) {
                    dismissAllowingStateLoss()
                }
            })
        return binding.rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        bluetoothObservable?.dispose()
        bluetoothObservable = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.dismissImage.setOnClickListener { onDismissClick(it) }
        binding.bleTurnOnButton.setOnClickListener { onEnableBluetoothClick(it) }
    }

    private object BluetoothErrorCallback : (Error) -> Unit {
        override fun invoke(p1: Error) {
            // Bluetooth errors are ignored here
        }
    }

    companion object {
        fun newInstance(): BluetoothBannerDialogFragment {
            return BluetoothBannerDialogFragment()
        }
    }
}
