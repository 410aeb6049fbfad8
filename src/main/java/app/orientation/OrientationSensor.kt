/*
 * Forwards raw sensor angles to a callback, but only while the device can detect orientation.
 */
package app.orientation

import android.content.Context
import android.view.OrientationEventListener

open class OrientationSensor(context: Context) : OrientationEventListener(context) {
    /**
     * Must be assigned before the listener is enabled, or the first event throws.
     */
    lateinit var orientationChanged: (Int) -> Unit

    override fun onOrientationChanged(orientationDegrees: Int) {
        if (canDetectOrientation()) {
            orientationChanged(orientationDegrees)
        }
    }
}
