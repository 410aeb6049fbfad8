package com.lordedex.massiv.view

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.lordedex.api.impl.responses.VehicleType

/**
 * One tab of the vehicle type scroller: the type's name, bold while the tab is selected. A tab is
 * one page of the scroller (its pager snap helper selects the tab standing in the middle).
 */
class VehicleTypeTabView(context: Context) : AppCompatTextView(context) {

    var vehicleType: VehicleType? = null
        set(value) {
            field = value
            text = value?.vehicleDisplayName
        }

    init {
        gravity = Gravity.CENTER
        layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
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
