package com.lordedex.api.data.verification.mapper

import com.lordedex.api.data.verification.network.json.DocumentSpecificationJson
import com.lordedex.api.domain.verification.model.DocumentSpecification
import com.lordedex.api.domain.verification.model.PhotoType

/**
 * The backend's photo type ("front", "back", "selfie") becomes the PhotoType constant of the same
 * name.
 */
internal fun mapDocumentSpecifications(json: DocumentSpecificationJson): DocumentSpecification =
    DocumentSpecification(
        id = json.id,
        photoType = PhotoType.valueOf(json.photoType.uppercase()),
        displayName = json.displayName,
        required = json.required
    )
