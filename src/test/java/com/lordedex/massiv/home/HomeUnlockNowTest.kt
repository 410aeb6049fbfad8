package com.lordedex.massiv.home

import android.bluetooth.BluetoothAdapter
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.recyclerview.widget.RecyclerView
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.massiv.BackendApplication.Companion.backend
import com.lordedex.massiv.rental.find
import com.lordedex.massiv.rental.idleUntil
import com.lordedex.massiv.rental.logIn
import com.lordedex.massiv.rental.tap
import com.lordedex.massiv.view.ActionSheetFragment
import com.toyotaconnected.share.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import standin.KeylessBox

/**
 * J12/J13 instant rental: "Unlock now" on a vehicle without multi-day rentals (the Red Van) reserves
 * and unlocks it only while the customer stands within the settings' lock distance (50 m).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [KeylessBox.Radio::class, KeylessBox.Gatt::class])
class HomeUnlockNowTest {
    @Test fun unlockNowReservesAndUnlocksOnlyByTheVehicle() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val box = KeylessBox.install().also { box -> backend.issueKeylessTokens { box.issueToken() } }
        logIn()
        val main = launchInMarket()
        val map = mapOf(main)!!
        tapMarker(main, map, map.markers.first { it.title == "Red Van" })
        val carousel = main.findViewById<RecyclerView>(R.id.recycler_vehicle_selector)
        idleUntil("the Red Van's card") { carousel.scrollState == RecyclerView.SCROLL_STATE_IDLE && find(carousel.findChildViewUnder(carousel.width / 2f, carousel.height / 2f), "NC-502") != null }
        val unlockNow = main.findViewById<android.widget.TextView>(R.id.secondary_vehicle_selection_button)
        idleUntil("the unlock-now button") { unlockNow.isShown && unlockNow.text.toString() == "Unlock now" }

        // Some 2.8 km away from the van: the proximity message, and nothing reserved.
        tap(unlockNow)
        val actions = { main.supportFragmentManager.fragments.filterIsInstance<ActionSheetFragment>().lastOrNull()?.view }
        idleUntil("the proximity message") { find(actions(), "Move within 50 of the vehicle") != null }
        assertTrue(backend.rentals().none { it.get("customer").asLong == 101L && it.get("in_progress").asBoolean })
        tap(find(actions(), "OK")!!)

        // By the van: reserved and unlocked, and the rental started.
        val locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        idleUntil("the customer by the van") {
            shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.0201; longitude = -75.02; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
            LocationUtil.latLng.latitude == 40.0201
        }
        ShadowChoreographer.setPaused(true) // frames come as the clock runs: the car key's pulse never ends
        tap(unlockNow)
        idleUntil("the van unlocked and its rental started") {
            !box.doorsLocked() && backend.rentals().last().let { it.getAsJsonObject("vehicle").get("id").asLong == 502L && !it.get("booked_at").isJsonNull }
        }
    }
}
