/*
 * Converts GeoJSON geometry into map points and averages them.
 */
package com.lordedex.api.utils

import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.data.network.geojson.Geometry

private const val LONGITUDE_INDEX = 0
private const val LATITUDE_INDEX = 1

/**
 * Plain arithmetic mean of the latitudes and longitudes; an empty list yields NaN for both.
 */
internal fun List<LatLng>.centroid() = LatLng(
    this.map { it.latitude }.average(),
    this.map { it.longitude }.average()
)

/**
 * Reads only the first ring of the first polygon. GeoJSON positions are [longitude, latitude], so
 * the indices are swapped to build LatLng.
 */
internal fun Geometry.latLngs(): List<LatLng> {
    return this.coordinates[0][0]
        .map { polylineCoordinate -> LatLng(polylineCoordinate[LATITUDE_INDEX], polylineCoordinate[LONGITUDE_INDEX]) }
}
