/*
 * LatLng and Location helpers: a test for the unknown (0,0) position, spherical distance in
 * metres, conversion from Location, and truncation to five decimals.
 */
package com.lordedex.api.impl.utils

import android.location.Location

import com.google.android.gms.maps.model.LatLng

import kotlin.math.pow

import com.google.maps.android.SphericalUtil

internal fun LatLng.hasLocation() = this.latitude != UNKNOWN_LATITUDE || this.longitude != UNKNOWN_LONGITUDE

fun LatLng.distanceTo(to: LatLng): Double = SphericalUtil.computeDistanceBetween(this, to)

internal fun Location.toLatLng() = LatLng(this.latitude, this.longitude)

fun LatLng.getRoundedLatLng(): LatLng {
    return LatLng(round(this.latitude), round(this.longitude))
}

/**
 * This truncates toward zero rather than rounding. For example, 12.3456789 becomes 1234567.89,
 * which toInt cuts to 1234567, giving 12.34567; -12.3456789 gives -12.34567.
 */
private fun round(latOrLng: Double): Double {
    val power: Double = 10.0.pow(5)
    return (latOrLng * power).toInt() / power
}

private const val UNKNOWN_LATITUDE = 0.0
private const val UNKNOWN_LONGITUDE = 0.0
