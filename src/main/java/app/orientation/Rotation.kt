/*
 * Closed set of four quarter-turn rotations, grouped as landscape or portrait so callers can match
 * either group.
 */
package app.orientation

sealed class Rotation(
    val degrees: Int,
) {
    sealed class Landscape(degrees: Int) : Rotation(degrees) {
        object LandscapeLeft : Landscape(90)
        object LandscapeRight : Landscape(270)
    }

    sealed class Portrait(degrees: Int) : Rotation(degrees) {
        object Upright : Portrait(0)
        object Inverted : Portrait(180)
    }
}
