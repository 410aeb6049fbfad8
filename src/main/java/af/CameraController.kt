package af

import android.content.Context
import dg.CameraSettings
import image.CapturedImage
import io.fotoapparat.Fotoapparat
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.view.CameraView

/**
 * The document-photo camera on [cameraView], with the lens [cameraSettings] pick; a camera that
 * fails is reported to [photoCallback].
 */
class CameraController(
    context: Context,
    cameraView: CameraView,
    photoCallback: (CapturedImage) -> Unit,
    cameraSettings: CameraSettings
) {
    private val camera = Fotoapparat(cameraView, cameraSettings.lensPosition) { photoCallback(CapturedImage(it)) }

    fun start() = camera.start()

    fun stop() = camera.stop()

    fun takePicture(): PhotoResult = camera.takePicture()
}
