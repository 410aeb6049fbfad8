package com.lordedex.api.impl.cache.generic

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id alone is the key; an id of 0 lets SQLite generate the next one on insert.
 */
@Entity(tableName = "generalized_cache")
data class GeneralizedEntity(

	@PrimaryKey(autoGenerate = true)
	var id: Long = 0,

	@ColumnInfo(name = "session_id")
	val sessionId: String,

	@ColumnInfo(name = "class_name")
	val clazz: String,

	val data: String,

	@ColumnInfo(name = "created_at")
	val createdAt: Long,

	@ColumnInfo(name = "modified_at")
	val modifiedAt: Long)
