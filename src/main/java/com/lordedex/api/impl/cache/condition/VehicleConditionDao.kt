/*
 * Room access to cached vehicle condition rows, keyed by rental and vehicle: rows are written with
 * replace, read by vehicle or unsynced flag, marked synced per rental, and deleted by vehicle,
 * rental or all.
 */
package com.lordedex.api.impl.cache.condition

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
internal interface VehicleConditionDao {

  /**
   * REPLACE overwrites any row with the same rental and vehicle id, the primary key.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun addVehicleCondition(vehicleCondition: VehicleConditionEntity)

  /**
   * With no ORDER BY, a vehicle that has rows under several rentals yields any one of them;
   * returns null when there are none.
   */
  @Query("SELECT * FROM ${VehicleConditionEntity.TABLE_NAME} WHERE ${VehicleConditionEntity.KEY_VEHICLE_ID} = :vehicleId LIMIT 1")
  suspend fun getVehicleCondition(vehicleId: Long): VehicleConditionEntity?

  @Query("SELECT * FROM ${VehicleConditionEntity.TABLE_NAME} WHERE ${VehicleConditionEntity.KEY_IS_SYNCED} == 0")
  suspend fun getUnSyncedConditions(): List<VehicleConditionEntity>

  @Query("DELETE FROM ${VehicleConditionEntity.TABLE_NAME}")
  suspend fun clearAll()

  /**
   * Flags every row of the rental, whatever its vehicle, so each entity's updatedData then drops
   * its pending report.
   */
  @Query("UPDATE ${VehicleConditionEntity.TABLE_NAME} SET ${VehicleConditionEntity.KEY_IS_SYNCED} = 1 WHERE ${VehicleConditionEntity.KEY_RENTAL_ID}= :rentalId")
  suspend fun setSynced(rentalId: Long)

  @Query("DELETE FROM ${VehicleConditionEntity.TABLE_NAME} WHERE ${VehicleConditionEntity.KEY_VEHICLE_ID} == :vehicleId")
  suspend fun delete(vehicleId: Long)

  @Query("DELETE FROM ${VehicleConditionEntity.TABLE_NAME} WHERE ${VehicleConditionEntity.KEY_RENTAL_ID} == :rentalId")
  suspend fun deleteConditionsCacheForRental(rentalId: Long)
}
