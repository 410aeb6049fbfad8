package com.lordedex.massiv.home

import androidx.fragment.app.DialogFragment
import com.lordedex.massiv.fragment.LoginFragment
import com.lordedex.massiv.fragment.PricingDetailsFragment
import com.lordedex.massiv.rental.find
import com.lordedex.massiv.rental.idleUntil
import com.lordedex.massiv.rental.tap
import com.toyotaconnected.share.R
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A vehicle chosen on the map becomes the carousel's and shows its price; logged out,
 * reserving it asks to log in.
 */
@RunWith(RobolectricTestRunner::class)
class HomeChooseTest {
    @Test fun vehicleChosenOnTheMapShowsItsPriceAndALoggedOutReserveOpensLogIn() {
        val main = launchInMarket()
        val pricing = { home(main)!!.childFragmentManager.findFragmentByTag(PricingDetailsFragment::class.java.simpleName) as DialogFragment? }
        // The customer taps the Red Van's marker: its card comes to the carousel's middle, and a tap on it opens its price.
        tap(chooseOnMap(main, "Red Van", "NC-502"))
        idleUntil("the price") { pricing()?.view != null }
        assertNotNull(find(pricing()!!.view, "NC-502"))
        assertNotNull(find(pricing()!!.view, "$0.30/min"))
        pricing()!!.dismiss()

        tap(main.findViewById(R.id.btn_reserve))
        idleUntil("the log-in screen") { main.supportFragmentManager.fragments.any { it is LoginFragment } }
    }
}
