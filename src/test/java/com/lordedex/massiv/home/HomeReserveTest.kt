package com.lordedex.massiv.home

import com.lordedex.massiv.BackendApplication.Companion.backend
import com.lordedex.massiv.fragment.VehicleQrFragment
import com.lordedex.massiv.rental.idleUntil
import com.lordedex.massiv.rental.logIn
import com.lordedex.massiv.rental.tap
import com.toyotaconnected.share.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J12: a logged-in customer reserves the vehicle the carousel settled on; the backend holds the reservation and the reserved vehicle's sheet shows. */
@RunWith(RobolectricTestRunner::class)
class HomeReserveTest {
    @Test fun reservingTheChosenVehicleCreatesTheReservationAndShowsTheRentalSheet() {
        logIn()
        val main = launchInMarket()
        tap(main.findViewById(R.id.btn_reserve))
        idleUntil("the reservation on the backend") {
            backend.rentals().any { it.get("customer").asLong == 101L && it.get("in_progress").asBoolean && it.get("booked_at").isJsonNull }
        }
        idleUntil("the reservation's sheet") {
            home(main)!!.childFragmentManager.findFragmentById(R.id.layout_carsharing_bottom_sheet_content).let { it is VehicleQrFragment && it.isVisible }
        }
    }
}
