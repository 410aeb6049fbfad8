package com.lordedex.massiv.adapter

import android.view.ViewGroup
import com.lordedex.massiv.model.VehicleType
import com.lordedex.massiv.view.AvailableVehicleTypeView
import com.lordedex.massiv.view.ItemViewHolder

class AvailableVehicleTypeAdapter
    : BaseItemAdapter<VehicleType, AvailableVehicleTypeView>(true) {

    private var autoSelectPending = true

    override fun onBindViewHolder(holder: ItemViewHolder<AvailableVehicleTypeView>, position: Int) {
        // Positions past the end wrap around the list. With an empty list the modulo divides by
        // zero and throws ArithmeticException.
        val type: VehicleType = items[position % items.size]
        holder.view.bind(type)
        holder.view.tag = type
        // Only the first bind of the "-1" type checks its view, once for the adapter's lifetime.
        // Later binds leave checked as the recycled view had it.
        if (autoSelectPending && type.vehicleTypeId == "-1") {
            autoSelectPending = false
            holder.view.checked = true
        }
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): AvailableVehicleTypeView {
        return AvailableVehicleTypeView(parent.context)
    }
}
