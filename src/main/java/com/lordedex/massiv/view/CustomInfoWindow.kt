/*
 * Fills an info window with time and address text, an optional parked-location line and a walking
 * or driving icon. Each show method changes visibility, text or style on the shared binding views
 * and resets only part of what the others set, so earlier calls carry over. showBoldText's
 * typefaces, showDrivingIcon's G2 background and tint, and showSingleLine's one-line limit all
 * stay until the view is rebuilt.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import app.binding.InfoWindowViewBinding
import app.config.AppConfig
import com.toyotaconnected.share.R

/**
 * Hosts the info window content; every method reads binding, so each must run only after
 * inflateBinding has assigned it.
 */
class CustomInfoWindow(context: Context) : BaseCustomView(context) {

    private lateinit var binding: InfoWindowViewBinding

    override fun inflateBinding() {
        binding = InfoWindowViewBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun showWalkingIcon() {
        binding.walkingIcon.setImageResource(R.drawable.ico_walking)
        binding.walkingIcon.visibility = VISIBLE
    }

    fun hideIcon() {
        binding.walkingIcon.visibility = GONE
    }

    /**
     * Hides the parking line so only time and address show; any typeface set by an earlier
     * showBoldText is left as it was.
     */
    fun showSummary(time: String?, address: String?) {
        binding.parkingArea.visibility = GONE
        binding.timeText.setText(time)
        binding.addressText.setText(address)
    }

    fun showParkedLocation(time: String?, address: String?, parkedLocation: String) {
        binding.parkingArea.visibility = VISIBLE
        binding.parkingArea.setText(parkedLocation)
        binding.timeText.setText(time)
        binding.addressText.setText(address)
    }

    fun showBoldText(time: String?, address: String?) {
        binding.parkingArea.visibility = GONE
        binding.timeText.setText(time)
        binding.addressText.setText(address)
        // setTypeface(current, style) builds the style on top of the face already in use, and no
        // other method restores it.
        binding.timeText.setTypeface(binding.timeText.typeface, Typeface.BOLD_ITALIC)
        binding.addressText.setTypeface(binding.addressText.typeface, Typeface.ITALIC)
    }

    fun showDrivingIcon() {
        binding.walkingIcon.setImageResource(R.drawable.ico_driving_navigation)
        // Background and tint are set only for G2 builds and are never cleared, so a later
        // showWalkingIcon keeps them.
        if(AppConfig.isG2App){
            binding.walkingIcon.background = ContextCompat.getDrawable(context,R.drawable.info_window_bg_white)
            binding.walkingIcon.setColorFilter(resources.getColor(R.color.secondary_button_color))
        }
        binding.walkingIcon.visibility = VISIBLE
    }

    /**
     * parkingDetails is a different view from parkingArea, and no other method hides it again.
     */
    fun showSingleLine() {
        binding.addressText.maxLines = 1
        binding.parkingDetails.visibility = VISIBLE
    }
}
