/*
 * Serializable value that describes one verification document and whether it is required.
 */
package com.lordedex.api.domain.verification.model

import java.io.Serializable

data class DocumentSpecification(
  val id: String,
  val photoType: PhotoType,
  val displayName: String,
  val required: Boolean
) : Serializable
