/*
 * Holds the damage table name and its column names, so the entity definition and the DAO queries
 * share identical identifiers.
 */
package com.lordedex.api.impl.cache.damage

internal object DamageConstants {
    const val DAMAGE_TABLE_NAME = "DamageEntity"

    const val DAMAGE_RENTAL_ID_KEY = "rental_id"
    const val DAMAGE_VEHICLE_ID_KEY = "vehicle_id"
    const val DAMAGE_INFO_KEY = "damage_info"
    const val DAMAGE_IS_SYNCED_KEY = "is_synced"
}
