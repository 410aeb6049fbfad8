package com.lordedex.massiv.rental

import android.widget.RatingBar
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.BackendApplication
import com.lordedex.massiv.account.Screens
import com.lordedex.massiv.fragment.LoginFragment
import com.lordedex.massiv.fragment.RateRentalFragment
import com.toyotaconnected.share.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A rental that ended unrated brings up the rating sheet on the home screen of a customer who logged in
 * there; the rating reaches the backend.
 */
@RunWith(RobolectricTestRunner::class)
class RateRentalTest {

    @Test fun endedRentalIsRated() {
        // The customer logs in on the log-in screen.
        val activity = launchMain()
        Screens.drawer(activity, R.id.nav_log_in)
        val login = Screens.shown(activity)!!.requireView()
        Screens.type(login.findViewById(R.id.et_email), "ana@example.com")
        Screens.type(login.findViewById(R.id.et_password), "Secret123")
        tap(login.findViewById(R.id.registration_sign_in_button))
        idleUntil("back home") { Lordedex.getInstance().isCustomerLoggedIn() && Screens.shown(activity) !is LoginFragment }
        val vehicle = vehicle(501)
        await<Unit> { err, ok -> Carsharing.getInstance().createRental(vehicle, "", err) { ok(Unit) } }
        val rental = Lordedex.getInstance().getRental()!!
        await<Unit> { err, ok -> Carsharing.getInstance().endRental(rental, err) { ok(Unit) } }
        val sheet = { activity.supportFragmentManager.findFragmentByTag(RateRentalFragment.TAG)?.view }
        idleUntil("the rating sheet") { sheet() != null }
        sheet()!!.findViewById<RatingBar>(R.id.rating_bar).rating = 2f
        tap(sheet()!!.findViewById(R.id.rate_rental_send))
        // The rental that just ended, rated with a score that no rental of the seed holds.
        val ended = { BackendApplication.backend.rentals().single { it.get("id").asLong == rental.id } }
        idleUntil("the rating at the backend") { ended().has("rating") }
        assertEquals(2, ended().getAsJsonObject("rating").get("score").asInt)
    }
}
