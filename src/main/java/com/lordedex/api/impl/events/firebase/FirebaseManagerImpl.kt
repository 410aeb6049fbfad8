/*
 * Holds one process-wide Firebase app, database and auth session behind FirebaseManager.
 * initialize must run first: it builds the app from configuration once, turns off persistence,
 * stores the root reference and starts reporting connection state to Analytics, and authenticate
 * refuses to run until then. authenticate signs in with a custom token and blocks its caller on a
 * lock condition. Either the auth-state listener's notification thread wakes it after a user
 * appears, or the sign-in completion callback wakes it on failure. The shared
 * authenticationSucceeded flag carries the outcome from those threads back to the blocked caller.
 */
package com.lordedex.api.impl.events.firebase

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Logger
import com.google.firebase.database.ValueEventListener
import com.lordedex.api.analytics.Analytics
import com.lordedex.api.impl.utils.SdkSupportUtil
import com.lordedex.api.interfaces.models.AnalyticsEvent
import com.lordedex.api.interfaces.models.FirebaseConfiguration
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import timber.log.Timber

internal object FirebaseManagerImpl : FirebaseManager {

    private var firebaseDatabase: FirebaseDatabase? = null
    private var firebaseApp: FirebaseApp? = null
    private var firebaseAuth: FirebaseAuth? = null
    private var internalDatabaseReference: DatabaseReference? = null
    /**
     * Reset to false at the start of each authenticate call, set to true only by the notification
     * thread, and read by the caller after await returns.
     */
    private var authenticationSucceeded = false
    /**
     * Set only by initialize and never cleared here, so every later initialize call does nothing,
     * whatever configuration it passes.
     */
    private var internalIsInitialized = false

    /**
     * Keeps only the scheme and host of the configured database URL, so any path, port or query is
     * dropped. The URL constructor throws MalformedURLException for an unparseable string, and
     * getFirebaseApp turns that into a FirebaseAuthException.
     */
    @Throws(MalformedURLException::class)
    private fun buildFirebaseOptions(firebaseConfiguration: FirebaseConfiguration): FirebaseOptions {
        val builder = FirebaseOptions.Builder()
        builder.setApplicationId("com.lordedex.api")
        builder.setApiKey(firebaseConfiguration.firebaseAndroidKey)
        val url = URL(firebaseConfiguration.firebaseUrl)
        builder.setDatabaseUrl(url.protocol + "://" + url.host)
        builder.setGcmSenderId(firebaseConfiguration.firebaseMessagingSenderId)
        builder.setApplicationId("com.lordedex.api")

        return builder.build()
    }

    /**
     * Creates the named FirebaseApp at most once and caches it. Later calls return the cached app
     * and ignore the configuration they pass.
     */
    @Synchronized
    private fun getFirebaseApp(context: Context, firebaseConfiguration: FirebaseConfiguration): FirebaseApp {
        val savedFirebaseApp = firebaseApp
        if (savedFirebaseApp == null) {
            if (SdkSupportUtil.isLoggingEnabled) {
                Timber.d("Firebase initialization $firebaseConfiguration")
            }
            val newFirebaseApp: FirebaseApp
            try {
                val firebaseOptions: FirebaseOptions = buildFirebaseOptions(firebaseConfiguration)
                newFirebaseApp = FirebaseApp.initializeApp(context, firebaseOptions, firebaseConfiguration.firebaseApp)
                firebaseApp = newFirebaseApp
            } catch (e: MalformedURLException) {
                Timber.e("Firebase error invalid firebase url")
                throw FirebaseAuthException("ERROR_INVALID_FIREBASE_URL", "Firebase authentication failed")
            }

            return newFirebaseApp
        }
        return savedFirebaseApp
    }

    /**
     * The class-object monitor makes concurrent callers run the setup once, and the flag check
     * skips the setup on every later call.
     */
    override fun initialize(context: Context, firebaseConfiguration: FirebaseConfiguration) = synchronized(FirebaseManagerImpl::class.java) {
        if (!isInitialized) {
            val firebaseApp = getFirebaseApp(context, firebaseConfiguration)
            val firebaseDatabase = FirebaseDatabase.getInstance(firebaseApp)
            // The stored database field is still null on the first pass, so this comparison is
            // true then.
            if (SdkSupportUtil.isLoggingEnabled && FirebaseManagerImpl.firebaseDatabase != firebaseDatabase) {
                firebaseDatabase.setLogLevel(Logger.Level.ERROR) // Set logging to log errors only
            }
            // With persistence off, the database keeps no on-disk cache of data between app
            // restarts.
            firebaseDatabase.setPersistenceEnabled(false)
            val databaseReference = firebaseDatabase.reference
            FirebaseManagerImpl.firebaseApp = firebaseApp
            FirebaseManagerImpl.firebaseDatabase = firebaseDatabase
            internalDatabaseReference = databaseReference
            internalIsInitialized = true

            // .info/connected is Firebase's built-in boolean node that tracks this client's
            // connection. The listener on it is never removed here.
            val connectedRef = firebaseDatabase.getReference(".info/connected")
            connectedRef.addValueEventListener(FirebaseConnectedValueEventListener())
        }
    }

    /**
     * Blocks the calling thread until the auth listener reports a signed-in user or the sign-in
     * fails. The await has no timeout, so it returns only on signal or interrupt.
     */
    override fun authenticate(firebaseToken: String) {
        val firebaseApp = FirebaseManagerImpl.firebaseApp
        if (isInitialized && firebaseApp != null) {
            // A new lock and condition are made for each call and shared only with this call's
            // auth listener and completion callback.
            val signInLock = ReentrantLock()
            val signInCondition = signInLock.newCondition()
            // The lock is taken before sign-in starts. A signal needs this lock, and await
            // releases it atomically, so no wake-up can be lost before the caller reaches await.
            signInLock.lock()
            setAuthenticationSucceeded(false)
            val firebaseAuth = FirebaseAuth.getInstance(firebaseApp)
            // Set up a listener basically so that we can know when the sign in actually completed successfully, instead of just when its called
            val authStateListener = AuthStateListener(
                    this@FirebaseManagerImpl,
                    signInCondition,
                    signInLock
            )
            // The listener is added before signInWithCustomToken starts, so it is in place for the
            // signed-in state change.
            firebaseAuth.addAuthStateListener(authStateListener)
            // On failure, the callback detaches the listener and wakes the caller. On success it
            // only logs, because the auth-state listener does the wake-up.
            firebaseAuth.signInWithCustomToken(firebaseToken).addOnCompleteListener {
                if (!it.isSuccessful) {
                    val error = it.exception?.message
                    Timber.e("Sign in failed with = %s", error)
                    firebaseAuth.removeAuthStateListener(authStateListener)
                    // Wakes the waiting caller, which then finds authenticationSucceeded false.
                    signInLock.lock()
                    try {
                        signInCondition.signal()
                    } finally {
                        signInLock.unlock()
                    }
                } else {
                    Timber.d("Firebase sign in succeeded")
                }
            }
            // Stored so that removeAuthentication can sign out later. It is stored even when the
            // sign-in then fails.
            FirebaseManagerImpl.firebaseAuth = firebaseAuth

            try {
                // await releases signInLock while it waits, so the callback or the notification
                // thread can take the lock and signal. It takes the lock back before returning,
                // and the finally block releases it.
                signInCondition.await()
            } catch (e: InterruptedException) {
                Timber.e("Sign in exception %s", e.message)
            } finally {
                signInLock.unlock()
            }

            // Only the notification thread sets this to true, so a failed or interrupted sign-in raises
            // ERROR_INVALID_CUSTOM_TOKEN.
            if (!authenticationSucceeded) {
                Timber.e("Firebase ERROR_INVALID_CUSTOM_TOKEN")
                throw FirebaseAuthException("ERROR_INVALID_CUSTOM_TOKEN", "Firebase authentication failed")
            }
        } else {
            // Reached when initialize has not run or no app was stored.
            throw FirebaseAuthException("ERROR_FIREBASE_NOT_INITIALIZED", "Firebase authentication attempted before initialization")
        }
    }

    private fun setAuthenticationSucceeded(authenticationSucceeded: Boolean) {
        FirebaseManagerImpl.authenticationSucceeded = authenticationSucceeded
    }

    /**
     * Signs out and drops the stored auth, and does nothing if no auth was stored. The initialized
     * flag and the database reference stay as they are.
     */
    override fun removeAuthentication() {
        firebaseAuth?.signOut()
        firebaseAuth = null
    }

    override val databaseReference: DatabaseReference?
        get() = internalDatabaseReference

    override val isInitialized: Boolean
        get() = internalIsInitialized

    /**
     * Sends an Analytics FIREBASE_STATE_CHANGE event whose state entry holds the connection
     * boolean, each time that boolean changes.
     */
    private class FirebaseConnectedValueEventListener : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // The cast expects the .info/connected node to hold a boolean.
            val connected = dataSnapshot.value as Boolean
            Timber.d("Firebase is connected = %s", connected)
            Analytics.getInstance()
                .sendAnalyticsEvent(AnalyticsEvent.FIREBASE_STATE_CHANGE, mapOf("state" to connected))
        }

        override fun onCancelled(databaseError: DatabaseError) {
            Timber.e("Database error = %s", databaseError.message)
        }
    }

    /**
     * The first state change that has a current user hands the wake-up to a new thread and
     * detaches this listener, so later sign-ins on the same auth cannot signal this call's
     * condition. A state with no user only logs and leaves the listener attached.
     */
    private class AuthStateListener(
        val firebase: FirebaseManagerImpl,
        val signInCondition: Condition,
        val signInLock: Lock
    ) : FirebaseAuth.AuthStateListener {
        override fun onAuthStateChanged(firebaseAuth: FirebaseAuth) {
            val firebaseUser = firebaseAuth.currentUser

            if (firebaseUser != null) {
                // Signalling from a separate thread keeps the auth callback's thread from blocking
                // on signInLock while the caller still holds it before await.
                AuthenticationStatusNotificationThread(
                        firebase,
                        signInCondition,
                        signInLock
                ).start()
                firebaseAuth.removeAuthStateListener(this)
            } else {
                Timber.e("Firebase Auth failed")
            }
        }

        private inner class AuthenticationStatusNotificationThread(
                private val firebase: FirebaseManagerImpl,
                private val signInCondition: Condition,
                private val signInLock: Lock
        ) :
                Thread() {
            /**
             * The flag is written before the lock is taken, and the unlock is ordered before the
             * caller reacquires the lock in await, so the caller sees true once it wakes.
             */
            override fun run() {
                super.run()
                firebase.setAuthenticationSucceeded(true)
                signInLock.lock()
                try {
                    signInCondition.signal()
                } finally {
                    signInLock.unlock()
                }
            }
        }
    }
}
