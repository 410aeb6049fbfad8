package com.lordedex.massiv

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.core.content.edit
import com.continental.kaas.library.KAAS
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.database.FirebaseDatabase
import com.lordedex.api.impl.utils.MassivSharedPreferences
import com.lordedex.massiv.application.MassivApplication
import java.util.function.BiConsumer
import standin.CarsharingBackend
import standin.KeylessBox

/**
 * The app's own Application with its endpoint setting (the custom URL that the About screen sets)
 * pointed at the backend stand-in on this machine, and the realtime database fed by that backend.
 * Each test class runs in its own JVM (surefire), so it has one backend and one SDK.
 */
class BackendApplication : MassivApplication() {

    override fun onCreate() {
        System.setProperty("lordedex.reachability.host", "127.0.0.1")
        System.setProperty("lordedex.reachability.port", backend.port().toString())
        System.setProperty("lordedex.reachability.url", backend.baseUrl() + "/external/success.html")
        System.setProperty("google.places.url", backend.baseUrl())
        System.setProperty("google.directions.url", backend.baseUrl() + "/")
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "test-device")
        MassivSharedPreferences(this).edit { putString("custom_url", backend.baseUrl() + "/") }
        installProviders()
        super.onCreate()
        // The backend writes vehicles and rentals to the realtime database that the SDK reads.
        val database = realtime ?: FirebaseDatabase.getInstance(
            FirebaseApp.initializeApp(this, FirebaseOptions.Builder().setDatabaseUrl("http://127.0.0.1").build(), "backend")
        ).also { realtime = it }
        backend.publishRealtime { path, value -> database.reference.child(path).setValue(value) }
        // The vehicles of the Continental car key and the keyless box tell the backend when their doors move.
        KAAS.shared.doorsReported = { key, locked -> backend.doorsMoved(key, locked) }
        KeylessBox.doorsReported = BiConsumer { token, locked -> backend.doorsMoved(token, locked) }
    }

    /**
     * The manifest's content providers, created before the Application as Android does (Robolectric
     * leaves them out): lifecycle-process's starts ProcessLifecycleOwner, which follows the activities.
     */
    private fun installProviders() {
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            (Class.forName(it.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(this, it)
        }
    }

    companion object {
        /** The backend stand-in of this test JVM, started on first use. */
        val backend: CarsharingBackend by lazy { CarsharingBackend.start() }

        private var realtime: FirebaseDatabase? = null
    }
}
