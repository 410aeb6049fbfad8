package com.lordedex.massiv.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.toyotaconnected.share.R

/** Keeps each vehicle-type page clear of the neighbours that peek in at its sides. */
class VehicleTypeItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val horizontalMargin = context.resources.getDimension(R.dimen.vehicle_type_item_margin).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = horizontalMargin
        outRect.right = horizontalMargin
    }
}
