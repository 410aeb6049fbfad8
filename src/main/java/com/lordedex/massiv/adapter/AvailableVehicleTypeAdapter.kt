/*
 * Binds VehicleType items into AvailableVehicleTypeView rows. At most one type is checked, and it
 * is tracked by id in checkedTypeId rather than in the views, so the check state survives view
 * recycling.
 */
package com.lordedex.massiv.adapter

import android.view.ViewGroup
import com.lordedex.massiv.model.VehicleType
import com.lordedex.massiv.view.AvailableVehicleTypeView
import com.lordedex.massiv.view.ItemViewHolder

class AvailableVehicleTypeAdapter
    : BaseItemAdapter<VehicleType, AvailableVehicleTypeView>(true) {

    private var autoSelectPending = true
    private var checkedTypeId: String? = null

    override fun onBindViewHolder(holder: ItemViewHolder<AvailableVehicleTypeView>, position: Int) {
        // The position wraps by list size: with 5 items, position 7 binds item 2. An empty list
        // would make the modulo throw.
        val type: VehicleType = items[position % items.size]
        // Before reuse, the view's tag still holds the type it showed last. Its checked state is
        // copied into checkedTypeId, or that id is cleared if the view is no longer checked.
        val previous = holder.view.tag as? VehicleType
        if (previous != null && holder.view.checked) {
            checkedTypeId = previous.vehicleTypeId
        } else if (previous != null && previous.vehicleTypeId == checkedTypeId) {
            checkedTypeId = null
        }
        holder.view.bind(type)
        holder.view.tag = type
        // Only the first bind of the "-1" type selects it, once for the adapter's lifetime.
        // Every bind sets checked from the selected type id.
        if (autoSelectPending && type.vehicleTypeId == "-1") {
            autoSelectPending = false
            checkedTypeId = type.vehicleTypeId
        }
        holder.view.checked = type.vehicleTypeId == checkedTypeId
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): AvailableVehicleTypeView {
        return AvailableVehicleTypeView(parent.context)
    }
}
