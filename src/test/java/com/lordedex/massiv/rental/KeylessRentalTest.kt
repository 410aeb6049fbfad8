package com.lordedex.massiv.rental

import com.lordedex.massiv.BackendApplication.Companion.backend
import com.lordedex.massiv.fragment.BaseRentalFragment
import com.lordedex.massiv.fragment.VehicleSelectionFragment
import com.lordedex.massiv.home.actions
import com.lordedex.massiv.home.chooseOnMap
import com.lordedex.massiv.home.home
import com.lordedex.massiv.home.launchInMarket
import com.lordedex.massiv.home.unlockAndStart
import com.toyotaconnected.share.R
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.KeylessBox

/**
 * The keyless box (SELRALIN) in the Red Van: the reservation's first unlock over the box
 * starts the rental (the box tells the backend), and lock and end lock the box's doors and end it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [KeylessBox.Radio::class, KeylessBox.Gatt::class])
class KeylessRentalTest {
    @Test fun reservedRedVanStartsAtItsFirstUnlockAndEndsLocked() {
        val box = keylessBox()
        logIn()
        val main = launchInMarket()
        chooseOnMap(main, "Red Van", "NC-502")
        tap(main.findViewById(R.id.btn_reserve))
        unlockAndStart(main)
        val rental = { backend.rentals().last() }
        idleUntil("the box's doors unlocked and the rental started") { !box.doorsLocked() && !rental().get("booked_at").isJsonNull }

        val sheet = { home(main)!!.childFragmentManager.findFragmentByTag(BaseRentalFragment.TAG)?.view }
        idleUntil("the live rental's sheet") { sheet() != null }
        // An on-demand rental has no station to return to: its sheet shows no return details.
        assertNull(find(sheet(), "Return details"))
        tap(sheet()!!.findViewById(R.id.l_live_rental_end_drive))
        idleUntil("the end sheet") { find(actions(main), "Lock and end") != null }
        tap(find(actions(main), "On the street")!!)
        tap(find(actions(main), "Lock and end")!!)
        idleUntil("the box's doors locked and the rental ended") { box.doorsLocked() && rental().has("amount") }
        // The selection takes the ended rental's place: no rental sheet stays under it.
        idleUntil("the vehicle selection") { home(main)!!.childFragmentManager.findFragmentByTag(VehicleSelectionFragment.TAG)?.isVisible == true }
        assertNull(home(main)!!.childFragmentManager.findFragmentByTag(BaseRentalFragment.TAG))
        // Ended online, the rental shows no offline-end message.
        assertNull(find(actions(main), main.getString(R.string.offline_end_rental_title)))
    }
}
