/*
 * Binds each available vehicle type detail into an AvailableVehicleView through the shared item
 * adapter base.
 */
package com.lordedex.massiv.adapter

import android.view.ViewGroup
import com.lordedex.api.impl.responses.AvailableVehicleTypeDetail
import com.lordedex.massiv.view.AvailableVehicleView
import com.lordedex.massiv.view.ItemViewHolder

internal class AvailableVehicleAdapter : BaseItemAdapter<AvailableVehicleTypeDetail, AvailableVehicleView>() {

    override fun onBindViewHolder(holder: ItemViewHolder<AvailableVehicleView>, position: Int) {
        val item = items[position]
        holder.view.bind(item)
        // The bound item is kept as the view's tag so code holding only the view can recover the
        // detail it shows.
        holder.view.tag = item
    }

    override fun createItemView(parent: ViewGroup, viewType: Int) = AvailableVehicleView(parent.context)
}
