package com.lordedex.api.impl.observables

import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable

/**
 * This Observable class is responsible for observing location changes and updating
 * the set [update] callback accordingly.
 *
 * @property catch the callback to perform when an error occurs.
 * @property update the callback to perform when an observed location change event occurs.
 */
open class LocationObservable(
    private val `catch`: (Error) -> Unit,
    private val update: (LocationObservable, LatLng) -> Unit
) : Observable {

    /**
     * This function is responsible for disposing this [LocationObservable] instance's resources.
     */
    override fun dispose() {
        // Unregisters this instance from LocationUtil. The class holds no other resources.
        LocationUtil.removeObservable(this)
    }

    /**
     * This function is responsible for updating the observer when an location changed event is received.
     */
    fun onLocationChange(state: LatLng) {
        // Passes this instance along with the location, so the callback can dispose of the
        // observable from inside update.
        update.invoke(this, state)
    }
}
