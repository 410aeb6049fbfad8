/*
 * Drives app-wide signals through MainActivity and checks the result. Network callbacks registered
 * with the shadow ConnectivityManager show and hide the offline banner. A write to the
 * system-status node under the Firebase database reference shows and hides the outage banner. The
 * environment drawer entry stores the chosen environment and queues a restart. Each banner case
 * checks that the banner starts gone, sets the bad state, waits for the banner, then restores the
 * good state and waits for the banner to hide. Method names fix the order in which the tests run.
 */
package com.lordedex.massiv.misc

import android.net.ConnectivityManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.config.AppConfig
import app.environment.Environment
import app.environment.EnvironmentStore
import com.google.android.material.navigation.NavigationView
import com.lordedex.api.impl.events.firebase.FirebaseManagerImpl
import com.lordedex.api.impl.utils.FirebaseUtil
import com.lordedex.massiv.home.home
import com.toyotaconnected.share.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/**
 * The offline and outage banners and the environment switch. The SDK's network monitor registers with
 * the first test's connectivity service, so the offline case runs first; the switch logs out and
 * restarts the app, so it runs last.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class MiscOfflineAndRestartTest {
    /**
     * This is a getter, so it is read on each access and every test gets the Application that
     * Robolectric created for it.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test fun a_goingOfflineShowsTheOfflineBanner() {
        val main = launchMain()
        val banner = main.findViewById<View>(R.id.offline_banner)
        assertEquals(View.GONE, banner.visibility)
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Every registered callback is told that the same shadow network was lost, so the app's
        // listener sees it whichever one it is. Two lines below, that network is reported
        // available again to hide the banner.
        connectivity.networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        idleUntil("the offline banner") { banner.visibility == View.VISIBLE }
        connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        idleUntil("the banner gone") { banner.visibility == View.GONE }
    }

    @Test fun a_outageShowsTheOutageBanner() {
        val main = launchMain()
        idleUntil("the home") { home(main) != null }
        val banner = main.findViewById<View>(R.id.outage_banner)
        assertEquals(View.GONE, banner.visibility)
        // The node's path is the root path joined with the system-status path. Writing a status
        // map there is what the banners react to.
        val status = FirebaseManagerImpl.databaseReference!!.child(FirebaseUtil.rootFirebasePath + FirebaseUtil.systemStatusFirebasePath)
        status.setValue(mapOf("status" to "outage"))
        idleUntil("the outage banner") { banner.visibility == View.VISIBLE }
        status.setValue(mapOf("status" to "ok"))
        idleUntil("the banner gone") { banner.visibility == View.GONE }
    }

    /**
     * The switcher flag is set by invoking its setter through reflection, after making it
     * accessible. This happens before launch so the activity builds its drawer with the flag
     * already on.
     */
    @Test fun b_switchingTheEnvironmentStoresItAndRestarts() {
        // A build whose configuration turns the tenant switcher on.
        AppConfig::class.java.getDeclaredMethod("setSwitcherEnabled", Boolean::class.java).apply { isAccessible = true }.invoke(AppConfig, true)
        // A value the store cannot read (its environment throws) until the switch saves over it.
        val store = EnvironmentStore.getInstance(app).apply { saveEnvironment("nothing saved") }
        // The activity launches only after the flag and the unreadable stored value are in place.
        val main = launchMain()
        assertTrue(main.findViewById<NavigationView>(R.id.navigation_main).menu.findItem(R.id.nav_environment).isVisible)
        main.drawer(R.id.nav_environment)
        val list = ((main.supportFragmentManager.findFragmentByTag("EnvironmentDialogFragment") as DialogFragment).dialog as AlertDialog).listView
        // Clicks entry 0 of the dialog's list, passing the view the adapter builds for that
        // position. The assert below expects this entry to be DARWIN1QA.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        // The restart appears as a queued activity whose class name contains ProcessPhoenix.
        // Peeking leaves the intent in the queue.
        idleUntil("the restart") { shadowOf(app).peekNextStartedActivity()?.component?.className?.contains("ProcessPhoenix") == true }
        assertEquals(Environment.DARWIN1QA, store.environment)
    }
}
