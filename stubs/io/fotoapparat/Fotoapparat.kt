// Stand-in for the camera library fotoapparat (io.fotoapparat, not served here; the camera is a
// device this machine lacks). The camera sees the image file that the system property
// "camera.image" names (set by the test or the start): while it runs, its view shows that
// picture, and a photo is that picture as taken, turned as the file's orientation tag records.
// Without the file there is no camera to open.
package io.fotoapparat

import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.os.Handler
import android.os.Looper
import io.fotoapparat.exception.CameraException
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.view.CameraView
import java.io.File

/** Which of the device's cameras to open. */
enum class LensPosition { BACK, FRONT }

class Fotoapparat(
    private val view: CameraView,
    private val lensPosition: LensPosition,
    private val cameraErrorCallback: (CameraException) -> Unit
) {
    private var running = false

    private fun picture(): File? = System.getProperty("camera.image")?.let { File(it) }?.takeIf { it.isFile }

    fun start() {
        val file = picture()
        if (file == null) {
            cameraErrorCallback(CameraException("No $lensPosition camera to open."))
            return
        }
        running = true
        val bytes = file.readBytes()
        view.show(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
    }

    /** Closes the camera; may be called from any thread. */
    fun stop() {
        running = false
        Handler(Looper.getMainLooper()).post { if (!running) view.show(null) }
    }

    fun takePicture(): PhotoResult {
        val file = picture()
        if (!running || file == null) {
            cameraErrorCallback(CameraException("The camera is not open."))
            return PhotoResult(ByteArray(0), 0)
        }
        val degrees = when (ExifInterface(file.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
        // The tag says how far to turn the picture to make it upright; the photo reports how far it
        // is turned from upright.
        return PhotoResult(file.readBytes(), (360 - degrees) % 360)
    }
}
