/*
 * Launches the app in a market, waits for a visible map marker tagged with a Facility, and taps
 * the first such marker. It then finds the FacilityInfoSheet two fragment levels below the home
 * fragment and checks the lot title and access code the sheet shows.
 */
package com.lordedex.massiv.home

import android.widget.TextView
import com.lordedex.api.impl.responses.Facility
import com.lordedex.massiv.fragment.FacilityInfoSheet
import com.lordedex.massiv.rental.idleUntil
import com.toyotaconnected.share.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home map's parking pin opens its facility's sheet with the after-hours access code. */
@RunWith(RobolectricTestRunner::class)
class ParkingFacilityTest {
    @Test fun parkingPinOpensTheFacilityWithItsAccessCode() {
        val main = launchInMarket()
        val map = mapOf(main)!!
        idleUntil("the parking pin") { map.markers.any { it.isVisible && it.tag is Facility } }
        tapMarker(main, map, map.markers.first { it.tag is Facility })
        // The lookup runs again on every call, so each poll sees the sheet's current view, or null
        // while it is not yet attached.
        val sheet = { home(main)!!.childFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<FacilityInfoSheet>().firstOrNull()?.view }
        // The wait is on a non-empty access code rather than on the sheet alone, so both asserts
        // below read filled text.
        idleUntil("the facility sheet") { sheet()?.findViewById<TextView>(R.id.access_code_text)?.text?.isNotEmpty() == true }
        assertEquals("North Central Garage", sheet()!!.findViewById<TextView>(R.id.tv_lot_title).text.toString())
        assertEquals("2468", sheet()!!.findViewById<TextView>(R.id.access_code_text).text.toString())
    }
}
