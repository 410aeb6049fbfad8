/*
 * Shows one AvailableVehicleTypeDetail using the same binding layout as the carousel item. bind
 * fills the name and picture and may be called again when the view is reused, while setHighlighted
 * sets the selection look on its own.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.AvailableVehicleTypeBinding
import com.lordedex.api.impl.responses.AvailableVehicleTypeDetail
import com.squareup.picasso.Picasso

/**
 * One vehicle type available at a station: its picture and name. The highlighted item is the one
 * the customer picked.
 */
class AvailableVehicleView(context: Context) : FrameLayout(context) {

    private val binding = AvailableVehicleTypeBinding.inflate(LayoutInflater.from(context), this, true)

    fun bind(detail: AvailableVehicleTypeDetail) {
        val vehicleType = detail.vehicleType
        binding.typeNameText.text = vehicleType?.vehicleDisplayName
        // A null vehicle type or an empty URL clears the icon, so a reused view doesn't keep an
        // earlier picture.
        if (!vehicleType?.imageUrlString.isNullOrEmpty()) {
            Picasso.with(context).load(vehicleType?.imageUrlString).into(binding.vehicleTypeIcon)
        } else {
            binding.vehicleTypeIcon.setImageDrawable(null)
        }
    }

    fun setHighlighted(highlighted: Boolean) {
        // isSelected drives any selected-state drawables, and the alpha is 1 when highlighted and
        // 0.5 otherwise, using DebouncingButton's constants.
        isSelected = highlighted
        alpha = if (highlighted) DebouncingButton.ENABLED_ALPHA else DebouncingButton.DISABLED_ALPHA
    }
}
