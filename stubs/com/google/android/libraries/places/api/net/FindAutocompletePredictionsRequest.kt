// Stand-in for com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
// (Google Places SDK, not served by a registry here): the typed text to find places for.
package com.google.android.libraries.places.api.net

class FindAutocompletePredictionsRequest private constructor(val query: String) {

    class Builder internal constructor() {
        private var query: String = ""

        fun setQuery(query: String): Builder = apply { this.query = query }

        fun build(): FindAutocompletePredictionsRequest = FindAutocompletePredictionsRequest(query)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
