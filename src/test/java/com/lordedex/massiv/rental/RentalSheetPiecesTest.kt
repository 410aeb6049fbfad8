/*
 * Checks two rental sheets on their own, without a full rental flow: a cancel-reservation sheet
 * whose buttons must reach separate callbacks, and an action sheet whose chosen radio option must
 * reach a DebouncingButton handed to it. Each test creates a sheet, shows it on the fragment
 * manager of one MainActivity built for that test, and idles the main looper before touching the
 * sheet's views. The looper has to run because `show` only schedules the fragment transaction, so
 * `requireView` would fail before it.
 */
package com.lordedex.massiv.rental

import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import com.lordedex.api.impl.enums.ParkedLocationFeedback
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.fragment.CancelReservationBottomSheetFragment
import com.lordedex.massiv.view.ActionSheetFragment
import com.lordedex.massiv.view.DebouncingButton
import com.toyotaconnected.share.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Rules of the rental sheets' parts that the flows rest on. */
@RunWith(RobolectricTestRunner::class)
class RentalSheetPiecesTest {

    /**
     * JUnit makes a new test-class instance for each test, so each test gets its own activity and
     * fragment manager.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test fun cancelSheetRunsCancelOnCancelAndSupportOnSupport() {
        val calls = ArrayList<String>()
        // Both sheets' clicks go into one list, so the final order shows which callback ran for
        // which button. This first sheet gets `false` and a support callback, and its support
        // button is clicked.
        val sheet = CancelReservationBottomSheetFragment.create("$4.00", { calls.add("cancel") }, false, "Fee %s", { calls.add("support") })
        sheet.show(activity.supportFragmentManager, null)
        ShadowLooper.idleMainLooper()
        sheet.requireView().findViewById<Button>(R.id.button_call_support).performClick()
        // Given `true` and no support callback, the sheet is expected to hide the support button.
        val again = CancelReservationBottomSheetFragment.create("$4.00", { calls.add("cancel") }, true, "Fee %s")
        again.show(activity.supportFragmentManager, null)
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, again.requireView().findViewById<Button>(R.id.button_call_support).visibility)
        again.requireView().findViewById<Button>(R.id.button_cancel_reservation).performClick()
        // "support" comes first because the first sheet's support click happened before the second
        // sheet's cancel click. Neither click reached the other callback.
        assertEquals(listOf("support", "cancel"), calls)
    }

    @Test fun chosenParkingOptionGoesToTheSheetsButtons() {
        val end = DebouncingButton(activity)
        // The map links each option label to its ParkedLocationFeedback code. The test clicks the
        // label "On the street" and expects the matching enum value on the button.
        val sheet = ActionSheetFragment.create(0, 0, "Where did you park?", null, null, "Cancel", null, null,
            mapOf("In a lot" to ParkedLocationFeedback.LOT_PROVIDER.code, "On the street" to ParkedLocationFeedback.ONSTREET.code),
            "In a lot", "On the street")
        // The button is given to the sheet before it is shown. The choice only reaches the button
        // through this call.
        sheet.setButtons(listOf(end))
        sheet.show(activity.supportFragmentManager, null)
        ShadowLooper.idleMainLooper()
        val options = sheet.requireView().findViewById<RadioGroup>(R.id.action_sheet_options)
        (0 until options.childCount).map { options.getChildAt(it) as RadioButton }.first { it.text == "On the street" }.performClick()
        assertEquals(ParkedLocationFeedback.ONSTREET, end.locationFeedbackValue)
    }
}
