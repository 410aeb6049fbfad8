package app.device

import app.orientation.Rotation

/**
 * The device the app runs on, as the orientation tracker reads it.
 */
interface Device {
    /**
     * The rotation the screen is drawn in now.
     */
    fun screenOrientation(): Rotation
}
