package dg

import io.fotoapparat.LensPosition

/** Which camera a photo is taken with: the front one for a selfie, the back one for a document. */
class CameraSettings private constructor(val lensPosition: LensPosition) {

    companion object {
        fun forSelfie() = CameraSettings(LensPosition.FRONT)

        fun forDocument() = CameraSettings(LensPosition.BACK)
    }
}
