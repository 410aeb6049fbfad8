package yf

import io.fotoapparat.parameter.Resolution

/** The size a captured frame is decoded at. */
object FrameFilter {

    private const val MIN_SHORT_SIDE = 1000

    /** Halves the frame while its shorter side stays at least 1000 px, the size a document photo keeps. */
    fun defaultFilter(): (Resolution) -> Resolution = { resolution ->
        var width = resolution.width
        var height = resolution.height
        while (minOf(width, height) / 2 >= MIN_SHORT_SIDE) {
            width /= 2
            height /= 2
        }
        Resolution(width, height)
    }
}
