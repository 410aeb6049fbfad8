package app.capture

import com.lordedex.api.domain.verification.model.DocumentSpecification
import image.CapturedImage
import java.io.File

/** What the document-photo screen reports: the photo's progress, camera errors, a skip and the photo to use. */
interface CaptureListener {
    /** False while a taken photo is processed, true once it is shown for confirmation. */
    fun onPhotoReady(isReady: Boolean)

    fun onCapturedImage(error: CapturedImage)

    /** An optional document is skipped. */
    fun onSkip()

    /** The photo in [documentFile] is the one to hand in for [documentSpecification]. */
    fun onUsePhoto(documentSpecification: DocumentSpecification?, documentFile: File)
}
