/*
 * Contract for one shared Firebase connection: initialize it from configuration, authenticate with
 * a custom token, sign out, and read the root database reference.
 */
package com.lordedex.api.impl.events.firebase

import android.content.Context
import com.google.firebase.database.DatabaseReference
import com.lordedex.api.interfaces.models.FirebaseConfiguration

interface FirebaseManager {

    fun initialize(context: Context, firebaseConfiguration: FirebaseConfiguration)

    fun authenticate(firebaseToken: String)

    fun removeAuthentication()

    val databaseReference: DatabaseReference?

    val isInitialized: Boolean

}
