// Stand-in for com.google.android.libraries.places.api.Places (Google Places SDK, which needs Play
// services and Google's servers and is not served by a registry here): initialises the SDK with an
// API key and makes the client that searches places.
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

object Places {

    private var apiKey: String? = null

    @JvmStatic
    fun initialize(context: Context, apiKey: String) {
        this.apiKey = apiKey
    }

    @JvmStatic
    fun isInitialized(): Boolean = apiKey != null

    /** A client answering from the places host named by the system property "google.places.url". */
    @JvmStatic
    fun createClient(context: Context): PlacesClient {
        check(isInitialized()) { "Places must be initialized first." }
        return PlacesClient(System.getProperty("google.places.url"), apiKey!!)
    }
}
