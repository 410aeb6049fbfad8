/*
 * Gives Room access to cached damage records, each identified by its rental and vehicle id pair.
 * Every method suspends, so callers must run them from coroutines.
 */
package com.lordedex.api.impl.cache.damage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
internal interface DamageDao {
    /**
     * REPLACE makes an insert for an existing rental and vehicle pair overwrite the earlier row,
     * including its sync flag.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addDamageInfo(damageEntity: DamageEntity)

    @Query("DELETE FROM ${DamageConstants.DAMAGE_TABLE_NAME} WHERE ${DamageConstants.DAMAGE_RENTAL_ID_KEY} = :rentalId AND ${DamageConstants.DAMAGE_VEHICLE_ID_KEY} = :vehicleId")
    suspend fun delete(rentalId: Long, vehicleId: Long)

    /**
     * Returns null when no row matches the pair.
     */
    @Query("SELECT * FROM ${DamageConstants.DAMAGE_TABLE_NAME} WHERE ${DamageConstants.DAMAGE_RENTAL_ID_KEY} = :rentalId AND ${DamageConstants.DAMAGE_VEHICLE_ID_KEY} = :vehicleId")
    suspend fun getDamageInfo(rentalId: Long, vehicleId: Long): DamageEntity?

    @Query("SELECT * FROM ${DamageConstants.DAMAGE_TABLE_NAME} WHERE ${DamageConstants.DAMAGE_IS_SYNCED_KEY} = 0")
    suspend fun getAllUnsyncedDamages(): List<DamageEntity>
}
