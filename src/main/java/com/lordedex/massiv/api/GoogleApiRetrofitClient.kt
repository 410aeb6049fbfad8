package com.lordedex.massiv.api

import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** Google's web services that the app calls: directions for the routes drawn on the map. */
interface GoogleApiRetrofitClient {
    /** origin and destination as "latitude,longitude"; mode "walking" or "driving". */
    @GET("maps/api/directions/json")
    fun getDirections(
        @Query("origin") origin: String,
        @Query("destination") destination: String,
        @Query("mode") mode: String,
        @Query("key") key: String
    ): Call<DirectionsResponse>
}

/** A directions answer: each route's whole line comes as an encoded polyline. */
class DirectionsResponse(@SerializedName("routes") val routes: List<Route>?) {
    class Route(@SerializedName("overview_polyline") val overviewPolyline: EncodedPolyline?)

    class EncodedPolyline(@SerializedName("points") val points: String?)
}
