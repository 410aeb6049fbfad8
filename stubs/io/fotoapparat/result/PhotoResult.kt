// Stand-in for the camera library fotoapparat (io.fotoapparat, not served here): a picture the
// camera took, as the JPEG bytes it encoded, with the turn its orientation tag records.
package io.fotoapparat.result

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.fotoapparat.parameter.Resolution

class PhotoResult internal constructor(private val jpeg: ByteArray, private val rotation: Int) {

    /**
     * The photo decoded at the size [sizeTransformer] picks from the photo's own size, which is
     * read at once; the decoding runs with the result's other steps.
     */
    fun toBitmap(sizeTransformer: (Resolution) -> Resolution): PendingResult<BitmapPhoto> {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, bounds)
        val size = sizeTransformer(Resolution(bounds.outWidth, bounds.outHeight))
        return PendingResult {
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)?.let {
                val scaled = if (it.width == size.width && it.height == size.height) it
                else Bitmap.createScaledBitmap(it, size.width, size.height, true)
                BitmapPhoto(scaled, rotation)
            }
        }
    }
}
