// Stand-in for com.google.android.libraries.places.api.net.PlacesClient (Google Places SDK, not
// served by a registry here): place predictions for typed text and a place's details, asked over
// HTTP of the places host it was made for (Places.createClient) and answered as tasks.
package com.google.android.libraries.places.api.net

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class PlacesClient internal constructor(private val baseUrl: String?, private val apiKey: String) {

    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> =
        call("/maps/api/place/autocomplete/json?input=" + encode(request.query)) { json ->
            val list = json.getJSONArray("predictions")
            FindAutocompletePredictionsResponse((0 until list.length()).map {
                val prediction = list.getJSONObject(it)
                val text = prediction.getJSONObject("structured_formatting")
                AutocompletePrediction(prediction.getString("place_id"), text.getString("main_text"), text.optString("secondary_text"))
            })
        }

    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> =
        call("/maps/api/place/details/json?place_id=" + encode(request.placeId)) { json ->
            val result = json.getJSONObject("result")
            val location = result.getJSONObject("geometry").getJSONObject("location")
            FetchPlaceResponse(Place(request.placeId, result.getString("name"), LatLng(location.getDouble("lat"), location.getDouble("lng"))))
        }

    private fun <T> call(path: String, parse: (JSONObject) -> T): Task<T> {
        val task = Task<T>()
        Thread {
            try {
                if (baseUrl == null) throw IOException("No places host is set.")
                val connection = URL(baseUrl.trimEnd('/') + path + "&key=" + encode(apiKey)).openConnection() as HttpURLConnection
                try {
                    val body = (if (connection.responseCode < 400) connection.inputStream else connection.errorStream)
                        .bufferedReader().use { it.readText() }
                    val json = JSONObject(body)
                    // Any status other than OK fails the task with an IOException. So a search
                    // that the web service answers with ZERO_RESULTS fails here, whereas the real
                    // SDK returns an empty prediction list and reports its failures as
                    // ApiException.
                    if (json.optString("status") != "OK") throw IOException(json.optString("error_message", json.optString("status")))
                    task.setResult(parse(json))
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                task.setException(e)
            }
        }.start()
        return task
    }

    private fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")
}
