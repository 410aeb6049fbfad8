/*
 * Fills the shared info-window layout for a parking pin, hiding its walking and parking-area
 * parts.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.view.LayoutInflater
import app.binding.InfoWindowViewBinding

/** The info window of a parking-facility pin: its address, name and the facility's extra information. */
class ParkingPinCustomInfoWindow(context: Context) : BaseCustomView(context) {

    /**
     * Set in inflateBinding; calling showParkingInfo before that throws, because the lateinit is
     * not yet initialized.
     */
    private lateinit var binding: InfoWindowViewBinding

    override fun inflateBinding() {
        binding = InfoWindowViewBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun showParkingInfo(address: String?, title: String?, additionalInfo: String?) {
        binding.walkingIcon.visibility = GONE
        binding.parkingArea.visibility = GONE
        binding.timeText.text = address
        binding.addressText.text = title
        binding.parkingDetails.text = additionalInfo
        // A null or empty extra text hides the details row instead of leaving it blank.
        binding.parkingDetails.visibility = if (additionalInfo.isNullOrEmpty()) GONE else VISIBLE
    }
}
