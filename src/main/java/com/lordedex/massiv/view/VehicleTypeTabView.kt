package com.lordedex.massiv.view

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.lordedex.api.impl.responses.VehicleType

/** One tab of the vehicle type scroller: the type's name, bold while the tab is selected. */
class VehicleTypeTabView(context: Context) : AppCompatTextView(context) {

    var vehicleType: VehicleType? = null
        set(value) {
            field = value
            text = value?.vehicleDisplayName
        }

    init {
        gravity = Gravity.CENTER
    }

    fun select() {
        isSelected = true
        setTypeface(null, Typeface.BOLD)
    }

    fun deselect() {
        isSelected = false
        setTypeface(null, Typeface.NORMAL)
    }
}
