/*
 * Converts DamageInfo to and from a JSON string with Gson, so Room can keep it in a single column
 * of the damage table.
 */
package com.lordedex.api.impl.cache.damage

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lordedex.api.impl.responses.DamageInfo

internal class DamageConverter {
    @TypeConverter
    fun fromDamageInfo(value: DamageInfo): String {
        return Gson().toJson(value)
    }

    @TypeConverter
    fun toDamageInfo(json: String?): DamageInfo {
        return Gson().fromJson(json, object : TypeToken<DamageInfo>() {}.type)
    }
}
