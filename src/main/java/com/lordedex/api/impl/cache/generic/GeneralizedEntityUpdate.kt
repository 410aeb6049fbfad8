package com.lordedex.api.impl.cache.generic

import androidx.room.PrimaryKey

/**
 * Partial row for the update; only these columns are written, matched by id.
 */
data class GeneralizedEntityUpdate(

	@PrimaryKey
	val id: Long,

	val sessionId: String,

	val data: String,

	val modifiedAt: Long
)
