// Stand-in for com.google.android.libraries.places.api.net.FetchPlaceRequest (Google Places SDK,
// not served by a registry here): the place whose details are wanted; its name and position come
// back whichever fields are asked for.
package com.google.android.libraries.places.api.net

import com.google.android.libraries.places.api.model.Place

class FetchPlaceRequest private constructor(val placeId: String) {
    companion object {
        @JvmStatic
        fun newInstance(placeId: String, placeFields: List<Place.Field>): FetchPlaceRequest = FetchPlaceRequest(placeId)
    }
}
