package app.orientation

/**
 * The rotation for a multiple of 90 degrees; 360 is a full turn, so it is Upright like 0.
 */
fun rotationFromDegrees(degrees: Int): Rotation = when (degrees) {
    0, 360 -> Rotation.Portrait.Upright
    90 -> Rotation.Landscape.LandscapeLeft
    180 -> Rotation.Portrait.Inverted
    270 -> Rotation.Landscape.LandscapeRight
    else -> throw IllegalArgumentException("Not a rotation: $degrees degrees")
}

/**
 * Snaps a sensor angle (0 to 359) to the nearest of 0, 90, 180 and 270 degrees.
 */
fun Int.angleToDegrees(): Int = when (this) {
    in 45 until 135 -> 90
    in 135 until 225 -> 180
    in 225 until 315 -> 270
    else -> 0
}
