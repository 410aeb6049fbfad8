// Stand-in for com.google.firebase.FirebaseOptions (Firebase SDK, not served by a registry here):
// the options an app is initialized with, built through Builder as FirebaseManagerImpl does.
package com.google.firebase

class FirebaseOptions private constructor(
    val applicationId: String?,
    val apiKey: String?,
    val databaseUrl: String?,
    val gcmSenderId: String?
) {
    class Builder {
        private var applicationId: String? = null
        private var apiKey: String? = null
        private var databaseUrl: String? = null
        private var gcmSenderId: String? = null

        fun setApplicationId(applicationId: String): Builder = apply { this.applicationId = applicationId }
        fun setApiKey(apiKey: String): Builder = apply { this.apiKey = apiKey }
        fun setDatabaseUrl(databaseUrl: String?): Builder = apply { this.databaseUrl = databaseUrl }
        fun setGcmSenderId(gcmSenderId: String?): Builder = apply { this.gcmSenderId = gcmSenderId }

        fun build(): FirebaseOptions = FirebaseOptions(applicationId, apiKey, databaseUrl, gcmSenderId)
    }
}
