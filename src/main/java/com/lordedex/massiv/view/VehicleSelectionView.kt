package com.lordedex.massiv.view

import android.content.Context
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.interfaces.Carsharing

/**
 * One vehicle in the selection carousel, shown through its vehicle info strip, with the pricing
 * that a reservation of it is made under. A card is one page of the carousel (its pager snap helper
 * selects the card standing in the middle).
 */
class VehicleSelectionView(context: Context) : FrameLayout(context) {

    private val vehicleInfoView = VehicleInfoView(context)
    private var currentVehicle: Vehicle? = null
    private var currentPricingId: String? = null

    init {
        layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
        addView(vehicleInfoView)
    }

    fun setVehicle(vehicle: Vehicle) {
        currentVehicle = vehicle
        currentPricingId = null
        vehicleInfoView.setContent(vehicle)
        Carsharing.getInstance().getVehiclePricing(vehicle, { }) { pricingInfo ->
            if (currentVehicle === vehicle) currentPricingId = pricingInfo.pricing?.vehicles?.values?.firstOrNull()?.pricingId
        }
    }

    fun getVehicle(): Vehicle? = currentVehicle

    /** The id of the vehicle's pricing, once loaded. */
    fun getPricingId(): String? = currentPricingId
}
