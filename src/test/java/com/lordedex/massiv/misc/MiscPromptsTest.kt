/*
 * Exercises the ways into MainActivity that bypass the drawer. A backend release record, added
 * once per JVM behind a companion flag, makes launches in this class show the mandatory update
 * dialog. The upgrade test registers an activity for the store link, then checks the intent the
 * update button starts. The geofence test loads markets and services twice and moves the shadow
 * GPS location until a service start is queued. It then builds that service and runs its intent
 * handler by reflection. The push test hands a message and a new token straight to the messaging
 * service.
 */
package com.lordedex.massiv.misc

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.firebase.messaging.RemoteMessage
import com.lordedex.api.analytics.Analytics
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.BackendApplication.Companion.backend
import com.lordedex.massiv.fragment.AppNotificationFragment
import com.lordedex.massiv.service.LordedexMessagingService
import com.toyotaconnected.share.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What reaches MainActivity without a drawer entry: geofence notifications, push messages and
 * tokens, the upgrade prompt. The SDK registers geofences with the first test's location service,
 * so the geofence case runs first.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class MiscPromptsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The backend requires a newer app for the whole class (every start shows the prompt), and the
     * customer logs in once, in the first test (the SDK outlives each test's Application).
     */
    @Before fun releaseRequiredAndCustomer() {
        // The companion flag outlives each test instance, so only the first test to run adds the
        // release.
        if (!released) backend.addAppRelease("99.0", "F", "Please update the app", "https://store.example/app")
        released = true
        if (!Lordedex.getInstance().isCustomerLoggedIn()) logIn()
    }

    companion object { private var released = false }

    @Test fun c_upgradePromptWhenTheBackendRequiresIt() {
        val store = "https://store.example/app"
        // Registers an activity that resolves a VIEW intent for the store link.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(store)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } })
        val main = launchMain()
        idleUntil("the prompt") { main.supportFragmentManager.findFragmentByTag("SettingUpdateFragment")?.view != null }
        val prompt = main.supportFragmentManager.findFragmentByTag("SettingUpdateFragment") as DialogFragment
        assertTrue(texts(prompt.view).contains("Please update the app"))
        // With isCancelable false, back presses and outside touches do not dismiss the prompt.
        assertFalse(prompt.isCancelable)
        tap(prompt.requireView().findViewById(R.id.updateButton))
        // nextStartedActivity takes the intent out of the queue. Its data must equal the store
        // link given with the release.
        assertEquals(store, shadowOf(main).nextStartedActivity.dataString)
    }

    @Test fun a_geofenceTransitionShowsItsNotification() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val main = launchMain()
        // Loading the market's services registers their geofences, as the home map's load does; a
        // second load (a turn of the phone, a market switch) registers them again.
        repeat(2) {
            var loaded = false
            // Both error callbacks throw AssertionError, so a failed load raises an error instead
            // of just leaving loaded false until the timeout.
            Lordedex.getInstance().getMarkets({ throw AssertionError(it.toString()) }) { markets ->
                Lordedex.getInstance().getCarsharingServicesForMarket(markets.first(), { throw AssertionError(it.toString()) }) { loaded = true }
            }
            idleUntil("the services") { loaded }
        }
        idleUntil("the geofence's transition") {
            // The fix is resent on every poll with the current time, so fresh locations keep
            // arriving until the transition queues a service.
            shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.0; longitude = -75.0; time = System.currentTimeMillis() })
            shadowOf(app).peekNextStartedService() != null
        }
        val intent = shadowOf(app).nextStartedService
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().get()
        // onHandleIntent is looked up on the service's own class, made accessible, and called
        // synchronously with the intent.
        service.javaClass.getDeclaredMethod("onHandleIntent", Intent::class.java).apply { isAccessible = true }.invoke(service, intent)
        idleUntil("the notification dialog") { main.supportFragmentManager.findFragmentByTag(AppNotificationFragment.TAG) != null }
    }

    @Test fun b_pushMessageShowsANotificationAndANewTokenIsSent() {
        // Setting the batch size to 1 lets the token event go out without waiting for more events.
        Analytics.batchSize = 1
        val service = Robolectric.buildService(LordedexMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.notification.title", "Your car is ready")
            putString("gcm.notification.body", "Blue Compact waits at North Central")
        }))
        // single requires exactly one posted notification. The title check then reads it from the
        // notification extras.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Your car is ready", shown.extras.getString(Notification.EXTRA_TITLE))
        service.onNewToken("push-token-123")
        idleUntil("the token's upload") { backend.analyticsLogged("push-token-123") }
    }
}
