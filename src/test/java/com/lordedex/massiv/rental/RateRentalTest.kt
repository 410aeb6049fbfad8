package com.lordedex.massiv.rental

import android.widget.RatingBar
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.BackendApplication
import com.lordedex.massiv.fragment.RateRentalFragment
import com.toyotaconnected.share.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J16: a rental that ended unrated brings up the rating sheet on the home screen; the rating reaches the backend. */
@RunWith(RobolectricTestRunner::class)
class RateRentalTest {

    @Test fun endedRentalIsRated() {
        logIn()
        val activity = launchMain()
        val vehicle = vehicle(501)
        await<Unit> { err, ok -> Carsharing.getInstance().createRental(vehicle, "", err) { ok(Unit) } }
        await<Unit> { err, ok -> Carsharing.getInstance().endRental(Lordedex.getInstance().getRental()!!, err) { ok(Unit) } }
        val sheet = { activity.supportFragmentManager.findFragmentByTag(RateRentalFragment.TAG)?.view }
        idleUntil("the rating sheet") { sheet() != null }
        sheet()!!.findViewById<RatingBar>(R.id.rating_bar).rating = 4f
        tap(sheet()!!.findViewById(R.id.rate_rental_send))
        val rated = { BackendApplication.backend.rentals().firstOrNull { it.has("rating") } }
        idleUntil("the rating at the backend") { rated() != null }
        assertEquals(4, rated()!!.getAsJsonObject("rating").get("score").asInt)
    }
}
