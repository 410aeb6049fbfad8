// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth, not served by a registry
// here). Signs in with a custom token as the backend issues it: a JWT (header.payload.signature,
// base64url) whose payload names the user in "uid" and may carry an "exp" expiry in epoch seconds.
// The signature is not checked (the stand-in has no key of the issuing service account). A token
// that is no such JWT, has no uid or has expired fails with ERROR_INVALID_CUSTOM_TOKEN. Auth-state
// listeners hear the current state when added and after each sign-in and sign-out, on the main
// thread.
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import org.json.JSONException
import org.json.JSONObject

class FirebaseAuth private constructor(val app: FirebaseApp) {

    fun interface AuthStateListener {
        fun onAuthStateChanged(firebaseAuth: FirebaseAuth)
    }

    private val listeners = mutableListOf<AuthStateListener>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun addAuthStateListener(listener: AuthStateListener) {
        synchronized(listeners) { listeners.add(listener) }
        post { if (synchronized(listeners) { listener in listeners }) listener.onAuthStateChanged(this) }
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    fun signInWithCustomToken(token: String): Task<AuthResult> {
        val task = Task<AuthResult>()
        if (uidOf(token) == null) {
            task.setException(FirebaseAuthException("ERROR_INVALID_CUSTOM_TOKEN", "The custom token format is incorrect."))
        } else {
            val user = FirebaseUser()
            currentUser = user
            task.setResult(AuthResult(user))
            notifyListeners()
        }
        return task
    }

    fun signOut() {
        currentUser = null
        notifyListeners()
    }

    private fun uidOf(token: String): String? {
        val parts = token.split('.')
        if (parts.size != 3) return null
        return try {
            val payload = JSONObject(String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)))
            val uid = payload.optString("uid")
            val exp = payload.optLong("exp", Long.MAX_VALUE)
            if (uid.isEmpty() || exp < System.currentTimeMillis() / 1000) null else uid
        } catch (e: IllegalArgumentException) {
            null
        } catch (e: JSONException) {
            null
        }
    }

    private fun notifyListeners() {
        val toCall = synchronized(listeners) { listeners.toList() }
        post { toCall.forEach { it.onAuthStateChanged(this) } }
    }

    private fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    companion object {
        private val instances = HashMap<String, FirebaseAuth>()

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseAuth = synchronized(instances) {
            instances.getOrPut(app.name) { FirebaseAuth(app) }
        }

        @JvmStatic
        fun getInstance(): FirebaseAuth = getInstance(FirebaseApp.getInstance())
    }
}
