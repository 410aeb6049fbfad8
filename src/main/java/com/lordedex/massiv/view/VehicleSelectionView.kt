package com.lordedex.massiv.view

import android.content.Context
import android.widget.FrameLayout
import com.lordedex.api.impl.responses.Vehicle

/**
 * One vehicle in the selection carousel, shown through its vehicle info strip.
 */
class VehicleSelectionView(context: Context) : FrameLayout(context) {

    private val vehicleInfoView = VehicleInfoView(context)

    init {
        addView(vehicleInfoView)
    }

    fun setVehicle(vehicle: Vehicle) {
        vehicleInfoView.setContent(vehicle)
    }
}
