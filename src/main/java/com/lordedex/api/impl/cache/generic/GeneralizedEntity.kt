package com.lordedex.api.impl.cache.generic

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id alone is the key and is never generated: default 0 collides on a second insert.
 */
@Entity()
data class GeneralizedEntity(

	@PrimaryKey
	var id: Long = 0,

	val sessionId: String,

	val clazz: String,

	val data: String,

	val createdAt: Long,

	val modifiedAt: Long)
