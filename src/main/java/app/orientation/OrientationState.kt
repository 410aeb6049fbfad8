/*
 * Pairs a snapped device rotation with the screen rotation read at that moment.
 */
package app.orientation

data class OrientationState(
    val deviceOrientation: Rotation,
    val screenOrientation: Rotation,
)
