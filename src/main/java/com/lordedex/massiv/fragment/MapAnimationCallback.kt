/*
 * Runs the stored action only when a map camera animation finishes; cancellation does nothing.
 */
package com.lordedex.massiv.fragment

import com.google.android.gms.maps.GoogleMap

class MapAnimationCallback internal constructor(private val mAction: () -> Unit) : GoogleMap.CancelableCallback {
    override fun onFinish() {
        mAction.invoke()
    }

    override fun onCancel() {}
}
