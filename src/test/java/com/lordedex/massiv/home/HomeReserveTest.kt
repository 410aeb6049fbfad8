package com.lordedex.massiv.home

import android.bluetooth.BluetoothAdapter
import com.continental.kaas.library.KAAS
import com.lordedex.massiv.BackendApplication.Companion.backend
import com.lordedex.massiv.fragment.BaseRentalFragment
import com.lordedex.massiv.fragment.TorreTixFragment
import com.lordedex.massiv.fragment.VehicleQrFragment
import com.lordedex.massiv.rental.find
import com.lordedex.massiv.rental.idleUntil
import com.lordedex.massiv.rental.logIn
import com.lordedex.massiv.rental.tap
import com.lordedex.massiv.view.ActionSheetFragment
import com.toyotaconnected.share.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * J12: a logged-in customer reserves the vehicle the carousel settled on; the backend holds the
 * reservation and the reserved vehicle's sheet shows. J13: its first unlock over the car key starts
 * the rental (the vehicle tells the backend) and the live rental's sheet follows.
 */
@RunWith(RobolectricTestRunner::class)
class HomeReserveTest {
    @Test fun reservingTheChosenVehicleAndItsFirstUnlockStartTheRental() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        logIn()
        val main = launchInMarket()
        // The customer taps the Blue Compact's marker (its car key is the Continental one): the carousel follows.
        val map = mapOf(main)!!
        tapMarker(main, map, map.markers.first { it.title == "Blue Compact" })
        tap(main.findViewById(R.id.btn_reserve))
        idleUntil("the reservation on the backend") {
            backend.rentals().any { it.get("customer").asLong == 101L && it.get("in_progress").asBoolean && it.get("booked_at").isJsonNull
                && it.getAsJsonObject("vehicle").get("id").asLong == 501L }
        }
        idleUntil("the reservation's sheet") {
            home(main)!!.childFragmentManager.findFragmentById(R.id.layout_carsharing_bottom_sheet_content).let { it is VehicleQrFragment && it.isVisible }
        }

        ShadowChoreographer.setPaused(true) // frames come as the clock runs: the car key's pulse never ends
        tap(home(main)!!.childFragmentManager.findFragmentById(R.id.layout_carsharing_bottom_sheet_content)!!.requireView().findViewById(R.id.layout_unlock))
        val actions = { main.supportFragmentManager.fragments.filterIsInstance<ActionSheetFragment>().lastOrNull()?.view }
        idleUntil("the start sheet") { find(actions(), "Unlock and start") != null }
        tap(find(actions(), "Unlock and start")!!)
        // The damage check comes first; the customer skips it.
        val damage = { main.supportFragmentManager.findFragmentByTag(TorreTixFragment.TAG)?.view }
        idleUntil("the damage check") { damage() != null }
        tap(damage()!!.findViewById(R.id.damage_report_skip))
        idleUntil("the doors unlocked and the rental started") { !KAAS.shared.doorsLocked && !backend.rentals().last().get("booked_at").isJsonNull }
        idleUntil("the live rental's sheet") { home(main)!!.childFragmentManager.findFragmentByTag(BaseRentalFragment.TAG)?.isVisible == true }
    }
}
