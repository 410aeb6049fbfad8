/*
 * Partial row for updateGeneralCache: it sets the session, payload and modification time of the
 * entry with this id.
 */
package com.lordedex.api.impl.cache.generic

import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

data class GeneralizedEntityUpdate(

	@PrimaryKey
	val id: Long,

	@ColumnInfo(name = "session_id")
	val sessionId: String,

	val data: String,

	@ColumnInfo(name = "modified_at")
	val modifiedAt: Long
)
