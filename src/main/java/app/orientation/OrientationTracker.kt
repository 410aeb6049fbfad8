/*
 * Turns raw sensor angles into quarter-turn rotations and notifies a listener only when the
 * snapped rotation changes. Each notification also carries the current screen orientation from
 * Device. The sensor callback is wired at construction, so start must run first to set the
 * listener.
 */
package app.orientation

import android.content.Context
import app.device.Device

open class OrientationTracker(
    private val rotationListener: OrientationSensor,
    private val device: Device,
) {
    private lateinit var listener: (OrientationState) -> Unit
    /**
     * Starting at Upright means a first reading that also snaps to Upright is never reported.
     */
    private var currentOrientation: Rotation = Rotation.Portrait.Upright

    constructor(context: Context, device: Device) : this(OrientationSensor(context), device)

    private val angleCallback: (Int) -> Unit = { angle ->
        // Only report when the snapped orientation actually changes
        val newOrientation = rotationFromDegrees(angle.angleToDegrees())
            .takeUnless { it == currentOrientation }

        if (newOrientation != null) {
            val update = OrientationState(
                deviceOrientation = newOrientation,
                screenOrientation = device.screenOrientation(),
            )
            // Updated before notifying, so the listener sees a state that is already current.
            currentOrientation = newOrientation
            listener(update)
        }
    }

    init {
        rotationListener.orientationChanged = angleCallback
    }

    open fun start(listener: (OrientationState) -> Unit) {
        this.listener = listener
        rotationListener.enable()
    }

    /**
     * currentOrientation is kept, so after a restart an unchanged orientation is not reported
     * again.
     */
    open fun stop() = rotationListener.disable()
}
