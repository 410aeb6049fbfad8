package com.lordedex.api.interfaces.models

/**
 * What the SDK needs to reach the realtime database of the backend.
 */
interface FirebaseConfiguration {
    val firebaseUrl: String
    val firebaseAndroidKey: String
    val firebaseMessagingSenderId: String
    val firebaseApp: String
}
