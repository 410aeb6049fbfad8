/*
 * Lets Room store VehicleConditionDetailsInternal as a JSON text column, serializing it with Gson
 * on write and parsing it back on read.
 */
package com.lordedex.api.impl.cache.condition

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal class VehicleConditionTypeConverter {
    @TypeConverter
    fun fromData(details: VehicleConditionDetailsInternal): String {
        return Gson().toJson(details)
    }

    @TypeConverter
    fun toData(json: String): VehicleConditionDetailsInternal? {
        return Gson().fromJson(json, object : TypeToken<VehicleConditionDetailsInternal>() {}.type)
    }
}
