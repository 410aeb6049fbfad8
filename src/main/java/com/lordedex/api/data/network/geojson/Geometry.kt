/*
 * Holds a geometry type string and four-level nested coordinate arrays, comparing and hashing the
 * arrays by content so equal numbers give equal geometries.
 */
package com.lordedex.api.data.network.geojson

import com.google.gson.annotations.Expose

internal data class Geometry(
    @Expose
    val type: String,
    @Expose
    val coordinates: Array<Array<Array<DoubleArray>>>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Geometry

        if (type != other.type) return false
        // Plain array equality compares references, so a deep content check is needed here.
        if (!coordinates.contentDeepEquals(other.coordinates)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + coordinates.contentDeepHashCode()
        return result
    }
}
