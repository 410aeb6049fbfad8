/*
 * Under Robolectric, sets up analytics and the Firebase manager with a test configuration,
 * subscribes to customer 42's rental node, writes a rental there and drains the main looper. It
 * then checks that the observer received the written rental. Analytics and the manager are set up
 * before the observable and the database reference are used.
 */
package com.lordedex.api.impl.events.firebase.rental

import android.os.Looper
import com.lordedex.api.analytics.Analytics
import com.lordedex.api.impl.events.firebase.FirebaseManagerImpl
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.utils.FirebaseUtil
import com.lordedex.api.interfaces.models.FirebaseConfiguration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RentalFirebaseObservableTest {

    @Test
    fun rentalWrittenToRealtimeDatabaseReachesTheRentalObserver() {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, android.provider.Settings.Secure.ANDROID_ID, "test-device")
        Analytics.create(RuntimeEnvironment.getApplication())
        FirebaseManagerImpl.initialize(RuntimeEnvironment.getApplication(), object : FirebaseConfiguration {
            override val firebaseUrl = "https://carsharing.test/env"
            override val firebaseAndroidKey = "android-key"
            override val firebaseMessagingSenderId = "1"
            override val firebaseApp = "rental-test"
        })
        val rentals = mutableListOf<Rental?>()
        // The error callback rethrows any error it receives; each rental delivered is appended to
        // rentals.
        val observable = MutableRentalFirebaseObservable(42L, { throw it }, { rentals.add(it) })

        // The node the observer listens on: the root path and the customer's rental suffix.
        FirebaseManagerImpl.databaseReference!!.child(FirebaseUtil.rootFirebasePath + String.format(FirebaseUtil.rentalFirebasePath, 42L))
            .setValue(mapOf("id" to 7, "vehicle" to mapOf("id" to 3)))
        // Idling the main looper runs the queued callbacks, so the write's notification reaches
        // rentals before the assertions.
        shadowOf(Looper.getMainLooper()).idle()

        // The map's id 7 and nested vehicle id 3 come back as Long fields of the parsed Rental.
        assertEquals(7L, rentals.last()?.id)
        assertEquals(3L, rentals.last()?.vehicle?.id)
        observable.dispose()
    }
}
