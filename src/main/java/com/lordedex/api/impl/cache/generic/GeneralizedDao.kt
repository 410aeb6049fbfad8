package com.lordedex.api.impl.cache.generic

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

interface GeneralizedDao {

	/**
	 * An existing id makes this throw rather than overwrite; the returned rowid is the id.
	 */
	@Insert(onConflict = OnConflictStrategy.ABORT)
	suspend fun insertGeneralCache(cache: GeneralizedEntity): Long

	/**
	 * Matches on id alone, not clazz; clazz and createdAt keep their stored values.
	 */
	@Update(entity = GeneralizedEntity::class)
	suspend fun updateGeneralCache(cache: GeneralizedEntityUpdate)

	@Query("DELETE FROM GeneralizedEntity WHERE id = :id AND clazz = :clazz")
	suspend fun deleteGeneralCache(id: Long, clazz: String)

	@Query("DELETE FROM GeneralizedEntity WHERE clazz = :clazz")
	suspend fun deleteAllCache(clazz: String)

	/**
	 * A null clazz matches no row, so the result is null.
	 */
	@Query("SELECT * from GeneralizedEntity WHERE id = :id AND clazz = :clazz")
	suspend fun getCacheOfType(id: Long, clazz: String?): GeneralizedEntity?

	@Query("SELECT * from GeneralizedEntity WHERE clazz = :clazz")
	suspend fun getAllCacheOfType(clazz: String): MutableList<GeneralizedEntity>

	@Query("DELETE FROM GeneralizedEntity")
	suspend fun deleteAllRows()
}
