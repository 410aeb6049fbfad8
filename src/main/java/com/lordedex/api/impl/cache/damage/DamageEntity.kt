/*
 * Defines the Room row for one cached damage report, keyed by the rental and vehicle ids together,
 * so each pair holds at most one record. The damage info is stored as JSON through
 * DamageConverter, and isSynced is the mutable flag the DAO filters on to find unsynced rows.
 */
package com.lordedex.api.impl.cache.damage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import com.lordedex.api.impl.responses.DamageInfo

@Entity(
    tableName = DamageConstants.DAMAGE_TABLE_NAME,
    primaryKeys = [
        DamageConstants.DAMAGE_RENTAL_ID_KEY,
        DamageConstants.DAMAGE_VEHICLE_ID_KEY
    ]
)
@TypeConverters(value = [DamageConverter::class])
internal data class DamageEntity(
    @ColumnInfo(name = DamageConstants.DAMAGE_RENTAL_ID_KEY)
    val rentalId: Long,
    @ColumnInfo(name = DamageConstants.DAMAGE_VEHICLE_ID_KEY)
    val vehicleId: Long,
    @ColumnInfo(name = DamageConstants.DAMAGE_INFO_KEY)
    val data: DamageInfo,
    @ColumnInfo(name = DamageConstants.DAMAGE_IS_SYNCED_KEY)
    var isSynced: Boolean
)
