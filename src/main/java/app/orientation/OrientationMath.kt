/*
 * Converts between device, screen and camera orientations by adding or subtracting their degree
 * values modulo 360 and snapping the result back to a Rotation. The mirrored flag, which callers
 * set for a mirrored camera, flips the sign of one term.
 */
package app.orientation

fun cameraToScreenRotation(
    screenOrientation: Rotation,
    cameraOrientation: Rotation,
    isCameraMirrored: Boolean,
): Rotation {
    val screenDegrees = screenOrientation.degrees
    val cameraDegrees = cameraOrientation.degrees

    // Example, not mirrored: camera 90 and screen 270 give (90 - 270 + 360) % 360 = 180.
    val degrees = if (isCameraMirrored) {
        return rotationFromDegrees((360 - ((cameraDegrees + screenDegrees) % 360)) % 360)
    } else {
        (cameraDegrees - screenDegrees + 360) % 360
    }

    return rotationFromDegrees(degrees)
}

fun deviceToCameraRotation(
    deviceOrientation: Rotation,
    cameraOrientation: Rotation,
    isCameraMirrored: Boolean,
): Rotation {
    val deviceDegrees = deviceOrientation.degrees
    val cameraDegrees = cameraOrientation.degrees

    val degrees = if (isCameraMirrored) {
        (cameraDegrees - deviceDegrees + 360) % 360
    } else {
        (cameraDegrees + deviceDegrees) % 360
    }

    // Example, not mirrored: camera 90 and device 90 give 180, so 360 - 180 = 180.
    return rotationFromDegrees(360 - degrees)
}

fun cameraRelativeRotation(
    screenOrientation: Rotation,
    cameraOrientation: Rotation,
    isCameraMirrored: Boolean,
): Rotation {
    val screenDegrees = screenOrientation.degrees
    val cameraDegrees = cameraOrientation.degrees

    // Adding 720 keeps the sum non-negative before the modulo: mirrored, screen 0 and camera 270
    // give 450, which becomes 90.
    val degrees =
        if (isCameraMirrored) {
            -1 * screenDegrees - cameraDegrees + 720
        } else {
            1 * screenDegrees - cameraDegrees + 720
        }

    return rotationFromDegrees(degrees % 360)
}
