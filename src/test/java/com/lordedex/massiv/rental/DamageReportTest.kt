/*
 * Logs in, creates a rental for vehicle(502) through the SDK, and opens the damage screen with a
 * next-step callback that only sets a flag. The test picks the Bumper part, the Scratch type chip
 * and the first size chip, saves, and submits. It then checks the single vehicle condition the
 * backend recorded and that the damage screen was removed.
 */
package com.lordedex.massiv.rental

import android.view.View
import android.view.ViewGroup
import app.config.TorreTixNavigator
import com.google.android.material.chip.Chip
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.massiv.BackendApplication
import com.lordedex.massiv.fragment.DamageDetailBottomSheet
import com.lordedex.massiv.fragment.TorreTixFragment
import com.toyotaconnected.share.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The damage report: the damage screen lists the vehicle's parts, a part's sheet takes the damage's type
 * and size, and the report reaches the backend before the caller's next step runs.
 */
@RunWith(RobolectricTestRunner::class)
class DamageReportTest {

    /**
     * Collects every Chip under group depth first, hidden ones included. A Chip is returned as it
     * is, without searching inside it.
     */
    private fun chips(group: View): List<Chip> = when (group) {
        is Chip -> listOf(group)
        is ViewGroup -> (0 until group.childCount).flatMap { chips(group.getChildAt(it)) }
        else -> emptyList()
    }

    @Test fun damageIsReportedThenTheNextStepRuns() {
        logIn()
        val activity = launchMain()
        // await passes its error and success callbacks to createRental, so the test continues only
        // after the rental exists.
        await<Unit> { err, ok -> Carsharing.getInstance().createRental(vehicle(502), "", err) { ok(Unit) } }
        var nextStep = false
        @Suppress("UNCHECKED_CAST")
        TorreTixNavigator.showTorreTix(activity, { _: View -> nextStep = true; null } as (View) -> Void)
        val screen = { activity.supportFragmentManager.findFragmentByTag(TorreTixFragment.TAG)?.view }
        idleUntil("the vehicle's parts") { find(screen(), "Bumper") != null }
        tap(find(screen(), "Bumper")!!)
        val sheet = { (activity.supportFragmentManager.findFragmentByTag(DamageDetailBottomSheet::class.java.simpleName))?.view }
        // The wait needs type chips inside the sheet, not just the sheet's view.
        idleUntil("the damage sheet") { sheet()?.let { chips(it.findViewById(R.id.flex_box_type_parent)).isNotEmpty() } == true }
        chips(sheet()!!.findViewById(R.id.flex_box_type_parent)).first { it.text.contains("Scratch") }.performClick()
        idleUntil("the sizes") { chips(sheet()!!.findViewById(R.id.flex_box_size_parent)).isNotEmpty() }
        chips(sheet()!!.findViewById(R.id.flex_box_size_parent)).first().performClick()
        tap(sheet()!!.findViewById(R.id.btn_save))
        // The submit button's enabled state serves as the sign that the saved damage reached the
        // damage screen.
        idleUntil("the damage listed") { screen()!!.findViewById<View>(R.id.damage_report_submit).isEnabled }
        tap(screen()!!.findViewById(R.id.damage_report_submit))
        idleUntil("the next step") { nextStep }
        // single requires exactly one recorded condition. Its sublocation and type ids must match
        // the Bumper part and the Scratch chip chosen above.
        val reported = BackendApplication.backend.vehicleConditions().single()
        assertEquals("sub-bumper", reported.getAsJsonObject("sublocation").get("id").asString)
        assertEquals("type-scratch", reported.getAsJsonObject("type").get("id").asString)
        assertTrue(activity.supportFragmentManager.findFragmentByTag(TorreTixFragment.TAG) == null)
    }
}
