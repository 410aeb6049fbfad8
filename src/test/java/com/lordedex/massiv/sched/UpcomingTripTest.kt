/*
 * Checks that a scheduled rental shows up in the trips screen's upcoming tab. From there its end
 * time is extended and the rental is cancelled. The SDK books 10:00 to 12:00 two days ahead. The
 * test opens the trips screen from the drawer, opens the row's trip page, goes back, and opens it
 * again. On the trip page it picks a later end on the extension sheet and confirms. Then it
 * cancels and expects the backend status "CANCELLED" and an empty upcoming tab. The private
 * helpers look up the upcoming list again on every call, so each wait sees whatever views are
 * current.
 */
package com.lordedex.massiv.sched

import android.widget.NumberPicker
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.lordedex.api.impl.requests.ScheduledRentalRequest
import com.lordedex.api.impl.utils.DateUtil
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.massiv.BackendApplication
import com.lordedex.massiv.account.Screens
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.account.Screens.tap
import com.lordedex.massiv.fragment.CancelReservationBottomSheetFragment
import com.lordedex.massiv.fragment.TripsFragment
import com.lordedex.massiv.fragment.UpcomingRentalExtensionBottomSheetFragment
import com.lordedex.massiv.fragment.UpcomingTripDetailFragment
import com.lordedex.massiv.fragment.UpcomingTripsFragment
import com.lordedex.massiv.sched.Sched.await
import com.lordedex.massiv.sched.Sched.child
import com.malinskiy.superrecyclerview.SuperRecyclerView
import com.toyotaconnected.share.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class UpcomingTripTest {

    @Test fun changeEndAndCancel() {
        Screens.logIn("dan@example.com", "Secret321")
        val activity = Screens.launch()
        // 10:00 to 12:00 two days on, so that later ends stand on the same day (the station is in UTC).
        val start = Instant.now().plus(2, ChronoUnit.DAYS).truncatedTo(ChronoUnit.DAYS).plus(10, ChronoUnit.HOURS)
        var booked = false
        Carsharing.getInstance().createScheduledRental(ScheduledRentalRequest("st-31", "301", "31",
            DateUtil.formatToDateTimeString(Date.from(start)), DateUtil.formatToDateTimeString(Date.from(start.plus(2, ChronoUnit.HOURS)))),
            { throw AssertionError(it.message) }) { booked = true }
        await("the reservation") { booked }

        // The trips screen from the drawer, its upcoming tab, the reservation's row.
        Screens.drawer(activity, R.id.nav_trips)
        // Tab 0 is the one the following waits read through `upcoming`.
        tap(activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.view)
        await("the upcoming trip") { upcoming(activity).findViewHolderForAdapterPosition(0) != null }
        tap(upcoming(activity).findViewHolderForAdapterPosition(0)!!.itemView)
        await("the trip page") { (Screens.shown(activity) as? UpcomingTripDetailFragment)?.view != null }
        // Back from the trip page, the tab lists the reservation again.
        activity.onBackPressedDispatcher.onBackPressed()
        await("the upcoming trip again") { upcoming(activity).findViewHolderForAdapterPosition(0) != null }
        tap(upcoming(activity).findViewHolderForAdapterPosition(0)!!.itemView)
        await("the trip page") { (Screens.shown(activity) as? UpcomingTripDetailFragment)?.view != null }
        val screen = Screens.shown(activity) as UpcomingTripDetailFragment
        val view = screen.requireView()
        val end = view.findViewById<TextView>(R.id.text_end_date)
        await("the dates") { end.text.isNotEmpty() }
        // The end text shown now is kept, so the wait below can tell when the confirmed extension
        // has been applied.
        val shownEnd = end.text.toString()

        // A later end picked on the extension sheet and confirmed.
        tap(view.findViewById(R.id.edit_end_date))
        val sheet = child(screen, UpcomingRentalExtensionBottomSheetFragment::class.java.simpleName).requireView()
        val times = sheet.findViewById<NumberPicker>(R.id.timePicker)
        // The time picker must offer index 2 before it can be selected. Its listener is called by
        // hand, because setting the value in code does not notify it.
        await("the later times") { times.maxValue >= 2 }
        times.value = 2
        shadowOf(times).onValueChangeListener.onValueChange(times, 0, 2)
        tap(sheet.findViewById(R.id.doneButton))
        val confirm = sheet.findViewById<TextView>(R.id.upcoming_extension_confirm_button)
        // The confirm button's label changing to this string is what the test waits on before
        // confirming.
        await("the new price") { confirm.text == screen.getString(R.string.scheduled_rental_extension_confirm) }
        tap(confirm)
        await("the new end") { end.text.toString() != shownEnd }
        val rental = BackendApplication.backend.scheduledRentalsOf(105).single()
        // The only requirement is that the new end is later than the original 12:00 end.
        assertTrue(Instant.parse(rental.get("end_date_time").asString).isAfter(start.plus(2, ChronoUnit.HOURS)))

        // Cancelled: back to the trips list.
        tap(view.findViewById(R.id.trip_details_button))
        await("the cancel confirmation") {
            activity.supportFragmentManager.findFragmentByTag(CancelReservationBottomSheetFragment::class.java.simpleName)?.view != null
        }
        // The cancel sheet sits on the activity's fragment manager, not on the trip page's child
        // manager.
        tap(activity.supportFragmentManager.findFragmentByTag(CancelReservationBottomSheetFragment::class.java.simpleName)!!
            .requireView().findViewById(R.id.button_cancel_reservation))
        await("the trips list") { (Screens.shown(activity) as? TripsFragment)?.view != null }
        // `single()` shows the cancelled rental is still held by the backend, now with a changed
        // status.
        assertEquals("CANCELLED", BackendApplication.backend.scheduledRentalsOf(105).single().get("status").asString)
        // The view is found again on each call, so the wait does not hold on to a view from an
        // earlier layout.
        val empty = { upcomingTab(activity).findViewById<TextView>(R.id.empty_trips_text) }
        await("no upcoming trips") { empty().isShown }
        assertEquals(activity.getString(R.string.upcoming_trip_no_upcoming_trips), empty().text.toString())
        assertEquals(0, upcoming(activity).adapter!!.itemCount)
    }

    /** The upcoming tab of the trips screen shown, and its list. */
    private fun upcomingTab(activity: MainActivity) =
        (Screens.shown(activity)!!.childFragmentManager.fragments.single { it.isResumed } as UpcomingTripsFragment).requireView()

    /**
     * This relies on `upcomingTab`, which fails unless exactly one child fragment of the trips
     * screen is resumed.
     */
    private fun upcoming(activity: MainActivity) = upcomingTab(activity).findViewById<SuperRecyclerView>(R.id.recycler_trips).recyclerView
}
