// Stand-in for the camera library fotoapparat (io.fotoapparat, not served here): a picture size
// in pixels.
package io.fotoapparat.parameter

data class Resolution(val width: Int, val height: Int)
