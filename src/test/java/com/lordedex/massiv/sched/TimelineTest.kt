/*
 * Checks that a fully booked vehicle type offers a timeline and that a later slot can be booked
 * from it. The SDK first books both West Plaza types for twelve hours starting at the next
 * half-hour boundary. Then the station list, via the shared `openStations` and `listStations`
 * helpers, shows a timeline launcher. On the timeline the test picks a pickup and a return in two
 * date-time picker sheets. It goes on through the price, add-on and reason sheets, and checks that
 * the backend stores a third rental after the blocked window, lasting 90 minutes.
 */
package com.lordedex.massiv.sched

import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.lordedex.api.impl.requests.ScheduledRentalRequest
import com.lordedex.api.impl.utils.DateUtil
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.massiv.BackendApplication
import com.lordedex.massiv.account.Screens
import com.lordedex.massiv.account.Screens.tap
import com.lordedex.massiv.sched.Sched.await
import com.lordedex.massiv.sched.Sched.child
import com.toyotaconnected.share.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import java.util.Date

/** A vehicle type booked out at West Plaza opens its timeline; a later pickup and return picked there are scheduled. */
@RunWith(RobolectricTestRunner::class)
class TimelineTest {

    @Test fun scheduleFromTimeline() {
        Screens.logIn("dan@example.com", "Secret321")
        // Both West Plaza types are taken from the next half hour for twelve hours.
        val block = 30 * 60L
        // Integer division rounds down to a multiple of 1800 s, and adding 1 goes to the next
        // boundary. For example, 10:17 gives 10:30, and exactly 10:30 gives 11:00, so `from` is
        // always in the future.
        val from = Instant.ofEpochSecond((Instant.now().epochSecond / block + 1) * block)
        // If `from` is 10:30, `until` is 22:30. The new pickup must come after that.
        val until = from.plusSeconds(12 * 3600)
        for (type in listOf("301", "302")) {
            var booked = false
            Carsharing.getInstance().createScheduledRental(ScheduledRentalRequest("st-31", type, "31",
                DateUtil.formatToDateTimeString(Date.from(from)), DateUtil.formatToDateTimeString(Date.from(until))),
                { throw AssertionError(it.message) }) { booked = true }
            await("the booking of $type") { booked }
        }
        val screen = openStations()
        val stations = listStations(screen)
        await("the timeline launcher") { stations.getChildAt(0)?.findViewById<TextView>(R.id.calendar_view_launcher)?.isShown == true }
        tap(stations.getChildAt(0).findViewById(R.id.calendar_view_launcher))

        // Pickup at 22:00 on the timeline's last day (tomorrow), the return an hour after the half hour suggested.
        val timeline = child(screen, "VEHICLE_TYPE_TIMELINE").requireView()
        val start = timeline.findViewById<TextView>(R.id.start_time)
        // The start field becomes usable only after the timeline has loaded, so it is tapped only
        // once it is enabled and has a click listener.
        await("the timeline") { start.isEnabled && start.hasOnClickListeners() }
        tap(start)
        var sheet = child(screen, "DateTimePickerSheet").requireView()
        val days = sheet.findViewById<NumberPicker>(R.id.datePicker)
        days.value = days.maxValue
        // Setting `NumberPicker.value` in code does not call its change listener. The listener is
        // therefore called here by hand, from index 0 to the last day.
        shadowOf(days).onValueChangeListener.onValueChange(days, 0, days.maxValue)
        // The time is set after the day change has been delivered. Its listener is not called,
        // unlike the day's.
        sheet.findViewById<NumberPicker>(R.id.timePicker).let { it.value = it.maxValue - 3 }
        tap(sheet.findViewById(R.id.doneButton))
        // Both pickers use the same tag. Without this wait, `child()` could return the first sheet
        // again.
        await("the pickup sheet closed") { screen.childFragmentManager.findFragmentByTag("DateTimePickerSheet") == null }
        tap(timeline.findViewById(R.id.end_time))
        sheet = child(screen, "DateTimePickerSheet").requireView()
        // Worked example: the suggested return is 22:30, and two steps later gives 23:30. That is
        // 90 minutes after the 22:00 pickup, which is the length asserted below.
        sheet.findViewById<NumberPicker>(R.id.timePicker).let { it.value += 2 }
        tap(sheet.findViewById(R.id.doneButton))
        val next = timeline.findViewById<TextView>(R.id.button_next)
        // The next button is only shown once the chosen range is accepted.
        await("a valid range") { next.isShown }
        tap(next)

        // The details sheet is a child of the timeline fragment, not of the station screen.
        val details = child(child(screen, "VEHICLE_TYPE_TIMELINE"), "CalendarRentalDetailsTag").requireView()
        await("the price") { details.findViewById<TextView>(R.id.rental_estimate).text.isNotEmpty() }
        tap(details.findViewById(R.id.button_schedule))
        tap(child(screen, "InsuranceAddonBottomSheetFragment").requireView().findViewById(R.id.scheduleRentalWithAddon))
        val reason = child(screen, "VehicleReservationDialogFragment").requireView()
        reason.findViewById<EditText>(R.id.edit_text_rental_reason).setText("Trip")
        tap(reason.findViewById(R.id.rental_reason_submit_button))
        // Three rentals means the two blocking bookings plus the one made through the UI, which is
        // why `last()` is taken.
        await("the booking") { BackendApplication.backend.scheduledRentalsOf(105).size == 3 }
        val booked = BackendApplication.backend.scheduledRentalsOf(105).last()
        assertEquals("st-31", booked.get("start_station_id").asString)
        val pickup = Instant.parse(booked.get("start_date_time").asString)
        assertTrue(pickup.isAfter(until))
        assertEquals(pickup.plusSeconds(90 * 60), Instant.parse(booked.get("end_date_time").asString))
    }
}
