package app.model

import com.google.android.gms.maps.model.LatLng

/** A place the user searched for or picked: where it is and what it is called. */
data class PlaceDetail(val latLng: LatLng, val name: String)
