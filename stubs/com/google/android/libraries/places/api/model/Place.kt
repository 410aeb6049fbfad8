// Stand-in for com.google.android.libraries.places.api.model.Place (Google Places SDK, not served by
// a registry here): a place's id, name and position.
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng

class Place(val id: String, val name: String, val latLng: LatLng) {
    enum class Field { ID, NAME, LAT_LNG }
}
