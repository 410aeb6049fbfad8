/*
 * Extends a station rental that has been picked up and is live on the home screen. First the SDK
 * books a two-hour scheduled rental, and the in-process backend marks it picked up with vehicle
 * 701. Then the test opens the home screen's rental sheet, waits for its return details, opens the
 * extension child sheet, picks the first preset, waits for its price and confirms. The backend's
 * stored end must then move 30 minutes later. Each wait uses `Sched.await`, which also moves the
 * main looper's clock forward, so delayed UI work runs between checks.
 */
package com.lordedex.massiv.sched

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lordedex.api.impl.requests.ScheduledRentalRequest
import com.lordedex.api.impl.utils.DateUtil
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.massiv.BackendApplication
import com.lordedex.massiv.account.Screens
import com.lordedex.massiv.account.Screens.tap
import com.lordedex.massiv.fragment.BaseRentalFragment
import com.lordedex.massiv.fragment.RentalExtensionFragment
import com.lordedex.massiv.fragment.ScheduledRentalFragment2
import com.lordedex.massiv.sched.Sched.await
import com.lordedex.massiv.sched.Sched.child
import com.toyotaconnected.share.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Date

/** A picked-up station rental on the home shows its return-by time and return details; extended by the 30-minute preset, priced and confirmed. */
@RunWith(RobolectricTestRunner::class)
class ExtendRentalTest {

    @Test fun extendLiveRental() {
        Screens.logIn("dan@example.com", "Secret321")
        val backend = BackendApplication.backend
        // The vehicle's type "301" and service 31 match the type and service ids in the booking
        // request below.
        backend.addVehicle("""{"id": 701, "vehicle_name": "Grey Sedan", "license_plate_number": "WP-701", "vin": "VIN701",
            "vehicle_type_id": "301", "services": [{"id": 31}], "gpsposition": {"lat": 45.01, "lng": -100.01,
            "location": {"lat": 45.01, "lng": -100.01}}, "fuel_percentage": 70, "is_available": true, "carsharing_hardware_vendor": "MENSA"}""")
        // Truncating to the minute means `end.toString()` has no fractional seconds. That string
        // is what gets compared with the backend's stored end at the close of the test.
        val start = Instant.now().truncatedTo(ChronoUnit.MINUTES)
        val end = start.plus(2, ChronoUnit.HOURS)
        var booked = false
        // The error callback throws, so an SDK error fails the test on whatever thread the SDK
        // reports it.
        Carsharing.getInstance().createScheduledRental(ScheduledRentalRequest("st-31", "301", "31",
            DateUtil.formatToDateTimeString(Date.from(start)), DateUtil.formatToDateTimeString(Date.from(end))),
            { throw AssertionError(it.message) }) { booked = true }
        await("the reservation") { booked }
        // `single()` fails unless the backend holds exactly one scheduled rental under 105.
        backend.pickUp(backend.scheduledRentalsOf(105).single().get("id").asString, 701)

        val activity = Screens.launch()
        var sheet: Fragment? = null
        // The sheet is looked up again on every turn, because it may not exist yet or may be
        // replaced. A non-empty vehicle title shows that the rental's data has been bound.
        await("the live rental") {
            sheet = Screens.shown(activity)?.childFragmentManager?.findFragmentByTag(BaseRentalFragment.TAG)
            sheet?.view?.findViewById<TextView>(R.id.tv_rental_vehicle_title)?.text?.isNotEmpty() == true
        }
        // The live rental must be shown by this particular rental-fragment class.
        assertEquals(ScheduledRentalFragment2::class.java, sheet!!.javaClass)
        val details = sheet!!.requireView().findViewById<View>(R.id.returnDetails)
        await("the return details") { details.isShown && listOf(R.id.whenValue, R.id.whereValue).all { details.findViewById<TextView>(it).text.isNotEmpty() } }
        tap(sheet!!.requireView().findViewById(R.id.extend_button))
        val extension = child(sheet!!, RentalExtensionFragment::class.java.simpleName).requireView()
        val presets = extension.findViewById<RecyclerView>(R.id.preset_time_buttons_layout)
        // Three presets are expected. The first one must price at $6.00 and add 30 minutes, as the
        // checks below show.
        await("the presets") { presets.childCount == 3 }
        tap(presets.getChildAt(0))
        val cost = extension.findViewById<TextView>(R.id.extension_cost_amount)
        await("the price") { cost.text.toString() == "$6.00" }
        tap(extension.findViewById(R.id.confirm_button))
        await("the new end") { backend.scheduledRentalsOf(105).single().get("end_date_time").asString != end.toString() }
        // Worked example: with a start of 10:00, the end is 12:00, and after the first preset it
        // is expected to be 12:30.
        assertEquals(end.plus(30, ChronoUnit.MINUTES).toString(), backend.scheduledRentalsOf(105).single().get("end_date_time").asString)
    }
}
