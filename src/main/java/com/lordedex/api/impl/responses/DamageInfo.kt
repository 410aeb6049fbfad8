package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The damage catalogue of a vehicle (types and locations) with the damages already reported.
 * newDamages holds reports made while offline that still have to be sent.
 */
class DamageInfo(
    @Expose @SerializedName("types") val types: List<Type>,
    @Expose @SerializedName("locations") val locations: List<Location>,
    @Expose @SerializedName("reports") val reports: List<Report>
) {
    @Expose @SerializedName("new_damages")
    val newDamages: MutableList<Report> = mutableListOf()

    data class Type(
        @Expose @SerializedName("id") val id: Long,
        @Expose @SerializedName("name") val name: String?
    )

    data class Location(
        @Expose @SerializedName("id") val id: Long,
        @Expose @SerializedName("name") val name: String?
    )

    /** A damage of a vehicle: its type and location, and who reported it. */
    data class Report(
        @Expose @SerializedName("vehicle") val vehicle: Long,
        @Expose @SerializedName("type") val type: Long,
        @Expose @SerializedName("location") val location: Long,
        @Expose @SerializedName("customer") val customer: Long
    )
}
