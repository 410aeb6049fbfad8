package com.lordedex.massiv.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.AvailableVehicleTypeBinding
import com.lordedex.massiv.model.VehicleType
import com.squareup.picasso.Picasso

/**
 * One vehicle type in the type carousel: its picture and name. The checked item is the type the
 * customer picked; the highlighted one is shown at full strength.
 */
class AvailableVehicleTypeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val binding = AvailableVehicleTypeBinding.inflate(LayoutInflater.from(context), this, true)

    var checked: Boolean = false
        set(value) {
            field = value
            setHighlighted(value)
        }

    fun bind(vehicleType: VehicleType) {
        binding.typeNameText.text = vehicleType.vehicleDisplayName
        if (!vehicleType.imageUrlString.isNullOrEmpty()) {
            Picasso.with(context).load(vehicleType.imageUrlString).into(binding.vehicleTypeIcon)
        } else {
            binding.vehicleTypeIcon.setImageDrawable(null)
        }
    }

    fun setHighlighted(highlighted: Boolean) {
        isSelected = highlighted
        alpha = if (highlighted) DebouncingButton.ENABLED_ALPHA else DebouncingButton.DISABLED_ALPHA
    }
}
