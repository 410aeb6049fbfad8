package com.lordedex.api.domain.verification.model

import java.io.Serializable

/**
 * The side of a document, or the selfie, that a photo shows.
 */
enum class PhotoType : Serializable {
    FRONT,
    BACK,
    SELFIE
}
