package com.lordedex.massiv.home

import android.bluetooth.BluetoothAdapter
import com.continental.kaas.library.KAAS
import com.lordedex.massiv.BackendApplication.Companion.backend
import com.lordedex.massiv.fragment.BaseRentalFragment
import com.lordedex.massiv.rental.idleUntil
import com.lordedex.massiv.rental.logIn
import com.lordedex.massiv.rental.tap
import com.toyotaconnected.share.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A logged-in customer reserves the vehicle the carousel settled on; the backend holds the
 * reservation and the reserved vehicle's sheet shows. Its first unlock over the car key starts
 * the rental (the vehicle tells the backend) and the live rental's sheet follows.
 */
@RunWith(RobolectricTestRunner::class)
class HomeReserveTest {
    @Test fun reservingTheChosenVehicleAndItsFirstUnlockStartTheRental() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        logIn()
        val main = launchInMarket()
        // The customer taps the Blue Compact's marker (its car key is the Continental one): the carousel follows.
        chooseOnMap(main, "Blue Compact", "NC-501")
        tap(main.findViewById(R.id.btn_reserve))
        idleUntil("the reservation on the backend") {
            backend.rentals().any { it.get("customer").asLong == 101L && it.get("in_progress").asBoolean && it.get("booked_at").isJsonNull
                && it.getAsJsonObject("vehicle").get("id").asLong == 501L }
        }
        // Its sheet's unlock; the damage check comes first, and the customer skips it.
        unlockAndStart(main)
        idleUntil("the doors unlocked and the rental started") { !KAAS.shared.doorsLocked && !backend.rentals().last().get("booked_at").isJsonNull }
        idleUntil("the live rental's sheet") { home(main)!!.childFragmentManager.findFragmentByTag(BaseRentalFragment.TAG)?.isVisible == true }
    }
}
