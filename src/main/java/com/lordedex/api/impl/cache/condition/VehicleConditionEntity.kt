package com.lordedex.api.impl.cache.condition

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.TypeConverters

/**
 * One row per rental and vehicle. The caller always supplies both ids, which are never generated.
 */
@Entity(tableName = VehicleConditionEntity.TABLE_NAME, primaryKeys = [VehicleConditionEntity.KEY_RENTAL_ID, VehicleConditionEntity.KEY_VEHICLE_ID])
@TypeConverters(VehicleConditionTypeConverter::class)
internal data class VehicleConditionEntity(
    @ColumnInfo(name = KEY_RENTAL_ID)val rentalId: Long,
    @ColumnInfo(name = KEY_VEHICLE_ID)val vehicleId: Long,
    @ColumnInfo(name = KEY_DATA) val data: VehicleConditionDetailsInternal,
    @ColumnInfo(name = KEY_IS_SYNCED)val isSynced: Boolean,
) {
  // Once synced, the pending report is dropped from the exposed data.
  @Ignore
  val updatedData: VehicleConditionDetailsInternal = if (isSynced) {
    // The stored data keeps the report; only this derived view drops it.
    this.data.copy(unSyncedVehicleConditionReport = null)
  } else this.data

  /**
   * The DAO queries use these names, so renaming one changes the schema they run against.
   */
  companion object {
    const val TABLE_NAME = "vehicle_condition_reporting"
    const val KEY_RENTAL_ID = "rental_id"
    const val KEY_VEHICLE_ID = "vehicle_id"
    const val KEY_DATA = "condition_reporting_data"
    const val KEY_IS_SYNCED = "is_synced"
  }
}
