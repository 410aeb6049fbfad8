package com.lordedex.massiv.view

import android.view.View
import android.view.ViewTreeObserver

/**
 * Once [header] is laid out, the live rental sheet peeks by the header's height, so the vehicle
 * card stays in view over the controls.
 */
class GlobalLayoutListener(
    private val header: View,
    private val liveRentalView: LiveRentalView
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        if (header.height == 0) return
        header.viewTreeObserver.removeOnGlobalLayoutListener(this)
        liveRentalView.setBottomSheetPeek(header.height.toFloat())
    }
}
