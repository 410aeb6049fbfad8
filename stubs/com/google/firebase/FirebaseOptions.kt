// Stand-in for com.google.firebase.FirebaseOptions (Firebase SDK, not served by a registry here):
// the options an app is initialized with, built through Builder as FirebaseManagerImpl does. Only
// the database URL is kept; the app id, API key and sender id name the app to Google's servers,
// which nothing here reaches.
package com.google.firebase

class FirebaseOptions private constructor(val databaseUrl: String?) {
    class Builder {
        private var databaseUrl: String? = null

        fun setApplicationId(applicationId: String): Builder = this
        fun setApiKey(apiKey: String): Builder = this
        fun setDatabaseUrl(databaseUrl: String?): Builder = apply { this.databaseUrl = databaseUrl }
        fun setGcmSenderId(gcmSenderId: String?): Builder = this

        fun build(): FirebaseOptions = FirebaseOptions(databaseUrl)
    }
}
