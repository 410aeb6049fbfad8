package com.lordedex.massiv.rental

import android.bluetooth.BluetoothAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lordedex.massiv.BackendApplication.Companion.backend
import com.lordedex.massiv.fragment.BaseRentalFragment
import com.lordedex.massiv.fragment.TorreTixFragment
import com.lordedex.massiv.fragment.VehicleQrFragment
import com.lordedex.massiv.home.home
import com.lordedex.massiv.home.launchInMarket
import com.lordedex.massiv.home.mapOf
import com.lordedex.massiv.home.tapMarker
import com.lordedex.massiv.view.ActionSheetFragment
import com.toyotaconnected.share.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import standin.KeylessBox

/**
 * J12-J14 with the keyless box (SELRALIN) in the Red Van: the reservation's first unlock over the box
 * starts the rental (the box tells the backend), and lock and end lock the box's doors and end it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [KeylessBox.Radio::class, KeylessBox.Gatt::class])
class KeylessRentalTest {
    @Test fun reservedRedVanStartsAtItsFirstUnlockAndEndsLocked() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val box = KeylessBox.install().also { box -> backend.issueKeylessTokens { box.issueToken() } }
        logIn()
        val main = launchInMarket()
        val map = mapOf(main)!!
        tapMarker(main, map, map.markers.first { it.title == "Red Van" })
        val carousel = main.findViewById<RecyclerView>(R.id.recycler_vehicle_selector)
        idleUntil("the Red Van's card") { carousel.scrollState == RecyclerView.SCROLL_STATE_IDLE && find(carousel.findChildViewUnder(carousel.width / 2f, carousel.height / 2f), "NC-502") != null }
        tap(main.findViewById(R.id.btn_reserve))
        val content = { home(main)!!.childFragmentManager.findFragmentById(R.id.layout_carsharing_bottom_sheet_content) }
        idleUntil("the reservation's sheet") { content().let { it is VehicleQrFragment && it.isVisible } }

        ShadowChoreographer.setPaused(true) // frames come as the clock runs: the car key's pulse never ends
        tap(content()!!.requireView().findViewById(R.id.layout_unlock))
        val actions = { main.supportFragmentManager.fragments.filterIsInstance<ActionSheetFragment>().lastOrNull()?.view }
        idleUntil("the start sheet") { find(actions(), "Unlock and start") != null }
        tap(find(actions(), "Unlock and start")!!)
        val damage = { main.supportFragmentManager.findFragmentByTag(TorreTixFragment.TAG)?.view }
        idleUntil("the damage check") { damage() != null }
        tap(damage()!!.findViewById(R.id.damage_report_skip))
        val rental = { backend.rentals().last() }
        idleUntil("the box's doors unlocked and the rental started") { !box.doorsLocked() && !rental().get("booked_at").isJsonNull }

        val sheet = { home(main)!!.childFragmentManager.findFragmentByTag(BaseRentalFragment.TAG)?.view }
        idleUntil("the live rental's sheet") { sheet() != null }
        tap(sheet()!!.findViewById(R.id.l_live_rental_end_drive))
        idleUntil("the end sheet") { find(actions(), "Lock and end") != null }
        tap(find(actions(), "On the street")!!)
        tap(find(actions(), "Lock and end")!!)
        idleUntil("the box's doors locked and the rental ended") { box.doorsLocked() && rental().has("amount") }
    }
}
