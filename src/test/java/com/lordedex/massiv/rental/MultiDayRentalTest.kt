/*
 * Turns on the backend's scheduled-rental setting, logs in and launches in a market. It opens the
 * multi-day packages from the carousel's secondary button, picks the 7-day package, reserves it,
 * and cancels the reservation from the home fragment's sheet. Each screen is looked up by tag
 * inside a lambda, so every poll sees the current fragment. The final checks read the backend's
 * last rental: cancelled_at is set and its scheduled request is CANCELLED.
 */
package com.lordedex.massiv.rental

import android.widget.TextView
import com.lordedex.massiv.BackendApplication
import com.lordedex.massiv.fragment.BaseVehicleFragment
import com.lordedex.massiv.fragment.CancelReservationBottomSheetFragment
import com.lordedex.massiv.fragment.CarsharingFragment
import com.lordedex.massiv.fragment.MultiDayDetailsFragment
import com.lordedex.massiv.home.launchInMarket
import com.toyotaconnected.share.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The vehicle's multi-day packages with the customer's default card, the chosen package's final price, reserve (the backend holds
 * the multi-day rental); its reservation is cancelled from the home screen's sheet, the fee shown.
 */
@RunWith(RobolectricTestRunner::class)
class MultiDayRentalTest {

    @Test fun packageIsReservedThenCancelledWithItsFee() {
        BackendApplication.backend.setting("scheduled_rental_requests_master_enabled", true)
        logIn()
        val activity = launchInMarket()
        val home = { activity.supportFragmentManager.findFragmentByTag(CarsharingFragment.TAG) as CarsharingFragment }
        // The vehicle the carousel shows first; its multi-day button opens the packages.
        val multiDay = activity.findViewById<TextView>(R.id.secondary_vehicle_selection_button)
        val sheet = { home().childFragmentManager.findFragmentByTag(MultiDayDetailsFragment::class.java.simpleName)?.view }
        // The button must be shown and already labelled Multi-day, not merely present in the
        // layout.
        idleUntil("the multi-day button") { multiDay.isShown && multiDay.text.toString() == "Multi-day" }
        tap(multiDay)
        idleUntil("the packages") { find(sheet(), "7 days") != null }
        assertNotNull("the customer's default card on the sheet", find(sheet(), "4242"))
        tap(find(sheet(), "7 days")!!)
        // The asserted cancellation fee below, $33.04, is a tenth of this $330.40 final price.
        idleUntil("the final price") { find(sheet(), "$330.40") != null }
        tap(find(sheet(), "Reserve and pay")!!)

        // The reservation sheet is a child of the home fragment, while the cancel sheet below is
        // found in the activity's own fragment manager.
        val reservation = { home().childFragmentManager.findFragmentByTag(BaseVehicleFragment.TAG)?.view }
        idleUntil("the reservation sheet") { reservation() != null }
        tap(reservation()!!.findViewById(R.id.layout_cancel))
        val cancel = { activity.supportFragmentManager.findFragmentByTag(CancelReservationBottomSheetFragment::class.java.simpleName)?.view }
        idleUntil("the cancel sheet") { cancel() != null }
        assertEquals("A cancellation fee of $33.04 applies. Do you want to cancel this reservation?",
            cancel()!!.findViewById<TextView>(R.id.tv_cancellation_fee).text.toString())
        tap(cancel()!!.findViewById(R.id.button_cancel_reservation))
        val rental = { BackendApplication.backend.rentals().last() }
        // cancelled_at reads as JSON null until the backend records the cancellation.
        idleUntil("the reservation cancelled") { !rental().get("cancelled_at").isJsonNull }
        assertEquals("CANCELLED", rental().getAsJsonObject("scheduled_rental_request").get("status").asString)
    }
}
