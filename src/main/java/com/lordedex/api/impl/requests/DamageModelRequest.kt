/*
 * Turns a map from damage location to damage type into the id pairs sent as the damages array for
 * one vehicle.
 */
package com.lordedex.api.impl.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.impl.responses.DamageInfo
import java.util.LinkedList

/**
 * damageMap is only a constructor parameter, so it is not serialized itself. Only the vehicle and
 * damages keys appear in the JSON.
 */
class DamageModelRequest (
        @SerializedName("vehicle")
        @Expose
        val vehicleId: Long,
        damageMap: Map<DamageInfo.Location, DamageInfo.Type>
) {

    class Damage (
            @SerializedName("location")
            @Expose
            val location: Long,

            @SerializedName("type")
            @Expose
            val type: Long
    )

    /**
     * Declared above the init block so it already exists when the block fills it.
     */
    @SerializedName("damages")
    @Expose
    val damages = LinkedList<Damage>()

    /**
     * Each entry becomes one Damage holding the location's id and the type's id. For example, two
     * entries give two array items, and an empty map gives an empty array.
     */
    init {
        for ((key, value) in damageMap) {
            val locationId = key.id
            val typeId = value.id
            damages.add(Damage(locationId, typeId))
        }
    }
}
