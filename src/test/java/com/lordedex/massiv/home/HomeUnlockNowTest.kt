package com.lordedex.massiv.home

import android.widget.TextView
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.massiv.BackendApplication.Companion.backend
import com.lordedex.massiv.rental.find
import com.lordedex.massiv.rental.idleUntil
import com.lordedex.massiv.rental.keylessBox
import com.lordedex.massiv.rental.logIn
import com.lordedex.massiv.rental.tap
import com.toyotaconnected.share.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import standin.KeylessBox

/**
 * Instant rental: "Unlock now" on a vehicle without multi-day rentals (the Red Van) reserves
 * and unlocks it only while the customer stands within the settings' lock distance (50 m).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [KeylessBox.Radio::class, KeylessBox.Gatt::class])
class HomeUnlockNowTest {
    @Test fun unlockNowReservesAndUnlocksOnlyByTheVehicle() {
        val box = keylessBox()
        logIn()
        val main = launchInMarket()
        chooseOnMap(main, "Red Van", "NC-502")
        val unlockNow = main.findViewById<TextView>(R.id.secondary_vehicle_selection_button)
        idleUntil("the unlock-now button") { unlockNow.isShown && unlockNow.text.toString() == "Unlock now" }

        // Some 2.8 km away from the van: the proximity message, and nothing reserved.
        tap(unlockNow)
        idleUntil("the proximity message") { find(actions(main), "Move within 50 of the vehicle") != null }
        assertTrue(backend.rentals().none { it.get("customer").asLong == 101L && it.get("in_progress").asBoolean })
        tap(find(actions(main), "OK")!!)

        // By the van: reserved and unlocked, and the rental started.
        idleUntil("the customer by the van") {
            standAt(40.0201, -75.02)
            LocationUtil.latLng.latitude == 40.0201
        }
        ShadowChoreographer.setPaused(true) // frames come as the clock runs: the car key's pulse never ends
        tap(unlockNow)
        idleUntil("the van unlocked and its rental started") {
            !box.doorsLocked() && backend.rentals().last().let { it.getAsJsonObject("vehicle").get("id").asLong == 502L && !it.get("booked_at").isJsonNull }
        }
    }
}
