/*
 * Builds the info window for a Google Map marker by inspecting the object in the marker's tag.
 * getInfoWindow tries its cases in order: parking facility, vehicle with a location feedback
 * message, base or activity station, and otherwise a plain vehicle summary. Station and vehicle
 * windows compare the user's location with the target's to choose a walking or driving icon, and
 * every case resets the marker's anchor from dimension resources. The window property holds the
 * last CustomInfoWindow built; parking windows are a different type and leave it unchanged.
 */
package com.lordedex.massiv.adapter

import android.content.Context
import android.util.TypedValue
import android.view.View
import app.config.GeoUtils
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.lordedex.api.impl.responses.ActivityStation
import com.lordedex.api.impl.responses.Facility
import com.lordedex.api.impl.responses.LocationPlus
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.map.VehicleMarkerTag
import com.lordedex.massiv.model.Station
import com.lordedex.massiv.view.CustomInfoWindow
import com.lordedex.massiv.view.ParkingPinCustomInfoWindow
import com.toyotaconnected.share.R

class MapInfoWindowAdapter(private val context: Context) : GoogleMap.InfoWindowAdapter {

    /**
     * Reassigned each time a station, vehicle or feedback window is built; only this class can set
     * it.
     */
    var window: CustomInfoWindow = CustomInfoWindow(context)
        private set

    /**
     * The marker's snippet becomes the address and its title the facility name, shown with the
     * feedback description.
     */
    private fun createInfoWindow(marker: Marker, description: String?): View {
        window = CustomInfoWindow(context)
        val addressName = marker.snippet
        val facilityName = marker.title
        window.showParkedLocation(addressName, facilityName, description!!)
        setAnchorOffset(marker)
        return window
    }

    private fun createParkingWindow(marker: Marker, facility: Facility?): View {
        val infoWindow = ParkingPinCustomInfoWindow(context)
        infoWindow.showParkingInfo(marker.snippet, marker.title, facility?.additionalInfo)
        setAnchorOffset(marker)
        return infoWindow
    }

    private fun createStationWindow(marker: Marker): View {
        window = CustomInfoWindow(context)
        window.showBoldText(marker.snippet, marker.title)
        // Stays at (0, 0) unless the tag supplies a location, in which case the distance below is
        // measured from the user to (0, 0).
        var stationPosition = LatLng(0.0, 0.0)

        // A non-null description URL switches the window to single-line display, and the station's
        // location becomes the distance target.
        fun showInformationBasedOnData(descriptionUrl: String?, locationPlus: LocationPlus) {
            if (descriptionUrl != null) {
                window.showSingleLine()
            }
            stationPosition = LatLng(locationPlus.latitude, locationPlus.longitude)
        }

        val userLocation = LocationUtil.latLng
        val station = marker.tag

        // Check for two different types of stations, base stations and activity stations
        if (station is Station) {
            showInformationBasedOnData(station.descriptionURL, station.location)
        } else {
            val activityStation = marker.tag as? ActivityStation
            if (activityStation != null) {
                showInformationBasedOnData(activityStation.descriptionURL, activityStation.location)
            }
        }

        // GeoUtils computes the distance and decides whether it counts as within range, and that
        // choice picks the walking or driving icon.
        val distance = GeoUtils.distance(userLocation, stationPosition)

        if (GeoUtils.isWithinRange(distance)) {
            window.showWalkingIcon()
        } else {
            window.showDrivingIcon()
        }

        setAnchorOffset(marker)
        return window
    }

    private fun createVehicleWindow(marker: Marker): View {
        window = CustomInfoWindow(context)
        window.showSummary(marker.snippet, marker.title)
        setAnchorOffset(marker)
        // A null tag leaves the summary without a walking or driving icon. Any non-null tag that
        // is not a Vehicle is cast to VehicleMarkerTag.
        if (marker.tag != null) {
            // The tag holds either a vehicle or a vehicle marker tag
            val vehiclePosition = if (marker.tag is Vehicle) {
                (marker.tag as Vehicle).getLatlng()
            } else {
                (marker.tag as VehicleMarkerTag).vehicle.getLatlng()
            }
            if (GeoUtils.isWithinRange(GeoUtils.distance(LocationUtil.latLng, vehiclePosition))) {
                window.showWalkingIcon()
            } else {
                window.showDrivingIcon()
            }
        }
        return window
    }

    /**
     * True only when the tag is a Vehicle, no booked rental exists, and the vehicle's feedback
     * code maps to a non-null string from Carsharing.
     */
    private fun hasLocationFeedback(marker: Marker): Boolean {
        val vehicle = marker.tag as? Vehicle
        val locationFeedBack = vehicle?.vehicleFeedbackLocation
        val locationCode = locationFeedBack?.code

        return vehicle != null && isRentalNotBooked(Lordedex.getInstance().getRental()) && locationFeedBack != null &&
            locationCode != null &&
            Carsharing.getInstance().getLocationFeedbackString(locationCode) != null
    }

    /**
     * Having no rental at all counts as not booked.
     */
    private fun isRentalNotBooked(rental: Rental?) = rental == null || !rental.isBooked

    /**
     * getValue with resolveRefs reads the two dimension values as raw floats, which
     * setInfoWindowAnchor takes as fractions of the marker icon's size.
     */
    private fun setAnchorOffset(marker: Marker) {
        val anchorOffsetX = TypedValue()
        val anchorOffsetY = TypedValue()
        context.resources.getValue(R.dimen.custom_info_window_adapter_anchor_offset_x, anchorOffsetX, true)
        context.resources.getValue(R.dimen.custom_info_window_adapter_anchor_offset_y, anchorOffsetY, true)
        marker.setInfoWindowAnchor(anchorOffsetX.float, anchorOffsetY.float)
    }

    override fun getInfoWindow(marker: Marker): View {
        // Order matters: a Facility is checked first, and a Vehicle with location feedback is
        // caught before the default vehicle branch.
        return when {
            // Marker for Parking Spot
            marker.tag is Facility -> {
                createParkingWindow(marker, marker.tag as Facility)
            }

            // Marker for Vehicle
            hasLocationFeedback(marker) -> {
                createInfoWindow(
                    marker,
                    (marker.tag as? Vehicle)?.vehicleFeedbackLocation?.code?.let {
                        Carsharing.getInstance().getLocationFeedbackString(it)
                    }
                )
            }

            // Station Marker
            marker.tag is Station || marker.tag is ActivityStation -> {
                createStationWindow(marker)
            }

            // Default
            else -> {
                createVehicleWindow(marker)
            }
        }
    }

    /**
     * Maps consults this only when getInfoWindow returns null, and getInfoWindow always returns a
     * view.
     */
    override fun getInfoContents(marker: Marker): Nothing? {
        return null
    }
}
