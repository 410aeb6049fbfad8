package com.lordedex.massiv.rental

import android.bluetooth.BluetoothAdapter
import android.widget.ImageView
import com.continental.kaas.library.KAAS
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.massiv.BackendApplication
import com.lordedex.massiv.fragment.BaseRentalFragment
import com.lordedex.massiv.fragment.BluetoothBannerDialogFragment
import com.lordedex.massiv.fragment.CarsharingFragment
import com.lordedex.massiv.fragment.QrCodeDialogFragment
import com.lordedex.massiv.view.ActionSheetFragment
import com.toyotaconnected.share.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * A started rental's sheet on the home screen: unlock and lock over the car key (the Continental
 * stand-in's doors), the Bluetooth-off banner; the fuel-card PIN in the sheet; the rental's
 * facility QR code; end with parking feedback (the backend's rental ends, the feedback is the
 * vehicle's).
 */
@RunWith(RobolectricTestRunner::class)
class RentalDriveTest {

    @Test fun unlockLockShowQrAndEndWithParkingFeedback() {
        val bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter()).apply { setEnabled(true) }
        ShadowChoreographer.setPaused(true) // frames come as the clock runs: the car key's pulse never ends
        logIn()
        val activity = launchMain()
        // An instant rental: the SDK unlocks the reservation at once, which starts it; the home screen follows.
        Carsharing.getInstance().createInstantRental(vehicle(501), "", {}) {}
        val home = { activity.supportFragmentManager.findFragmentByTag(CarsharingFragment.TAG)!!.childFragmentManager }
        val sheet = { home().findFragmentByTag(BaseRentalFragment.TAG)?.view }
        idleUntil("the rental sheet with the vehicle's fuel-card PIN") { find(sheet(), "4821") != null }
        val actions = { activity.supportFragmentManager.fragments.filterIsInstance<ActionSheetFragment>().lastOrNull()?.view }
        for ((button, locked) in listOf("Unlock" to false, "Lock" to true)) {
            tap(sheet()!!.findViewById(R.id.l_live_rental_lock_unlock))
            idleUntil("the lock sheet") { find(actions(), button) != null }
            tap(find(actions(), button)!!)
            idleUntil("the doors ${if (locked) "locked" else "unlocked"}") { KAAS.shared.doorsLocked == locked }
        }

        bluetooth.setEnabled(false)
        tap(sheet()!!.findViewById(R.id.l_live_rental_lock_unlock))
        val rentalSheet = home().findFragmentByTag(BaseRentalFragment.TAG)!!
        idleUntil("the Bluetooth banner") { rentalSheet.childFragmentManager.findFragmentByTag(BluetoothBannerDialogFragment::class.java.simpleName) != null }
        bluetooth.setEnabled(true)

        tap(sheet()!!.findViewById(R.id.l_live_rental_qr_code))
        val qr = { activity.supportFragmentManager.findFragmentByTag(QrCodeDialogFragment.TAG)?.view }
        idleUntil("the QR code") { qr() != null }
        assertNotNull(qr()!!.findViewById<ImageView>(R.id.iv_qr_code).drawable)

        tap(sheet()!!.findViewById(R.id.l_live_rental_end_drive))
        idleUntil("the end sheet") { find(actions(), "Lock and end") != null }
        tap(find(actions(), "On the street")!!)
        tap(find(actions(), "Lock and end")!!)
        val backend = BackendApplication.backend
        idleUntil("the rental ended") { backend.rentals().last().has("amount") && backend.vehicle(501).has("location_feedback") }
        assertEquals("ONSTREET", backend.vehicle(501).get("location_feedback").asString)
    }
}
