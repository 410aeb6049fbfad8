/*
 * Room queries over generalized_cache rows, each a string payload tagged by class_name; all reads
 * and deletes except deleteAllRows filter on that tag.
 */
package com.lordedex.api.impl.cache.generic

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface GeneralizedDao {

	/**
	 * ABORT makes a duplicate id throw instead of replacing the row; the return value is the row
	 * id.
	 */
	@Insert(onConflict = OnConflictStrategy.ABORT)
	suspend fun insertGeneralCache(cache: GeneralizedEntity): Long

	/**
	 * Matches on id alone and writes only session_id, data and modified_at.
	 */
	@Update(entity = GeneralizedEntity::class)
	suspend fun updateGeneralCache(cache: GeneralizedEntityUpdate)

	@Query("DELETE FROM generalized_cache WHERE id = :id AND class_name = :clazz")
	suspend fun deleteGeneralCache(id: Long, clazz: String)

	@Query("DELETE FROM generalized_cache WHERE class_name = :clazz")
	suspend fun deleteAllCache(clazz: String)

	@Query("SELECT * from generalized_cache WHERE id = :id AND class_name = :clazz")
	suspend fun getCacheOfType(id: Long, clazz: String?): GeneralizedEntity?

	@Query("SELECT * from generalized_cache WHERE class_name = :clazz")
	suspend fun getAllCacheOfType(clazz: String): MutableList<GeneralizedEntity>

	@Query("DELETE FROM generalized_cache")
	suspend fun deleteAllRows()
}
