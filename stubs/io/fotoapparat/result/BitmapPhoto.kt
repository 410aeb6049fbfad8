// Stand-in for the camera library fotoapparat (io.fotoapparat, not served here): a photo decoded
// to a bitmap, with how far (in degrees, clockwise) the picture is turned from upright.
package io.fotoapparat.result

import android.graphics.Bitmap

class BitmapPhoto(val bitmap: Bitmap, val rotation: Int)
