package com.lordedex.massiv.home

import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.lordedex.massiv.fragment.LoginFragment
import com.lordedex.massiv.fragment.PricingDetailsFragment
import com.lordedex.massiv.rental.find
import com.lordedex.massiv.rental.idleUntil
import com.lordedex.massiv.rental.tap
import com.toyotaconnected.share.R
import org.junit.Assert.assertNotNull
import kotlin.math.abs
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J11 and, logged out, J12: a vehicle chosen in the carousel shows its price; reserving it asks to log in. */
@RunWith(RobolectricTestRunner::class)
class HomeChooseTest {
    @Test fun chosenVehicleShowsItsPriceAndALoggedOutReserveOpensLogIn() {
        val main = launchInMarket()
        val carousel = main.findViewById<RecyclerView>(R.id.recycler_vehicle_selector)
        val pricing = { home(main)!!.childFragmentManager.findFragmentByTag(PricingDetailsFragment::class.java.simpleName) as DialogFragment? }
        // A tap on the card the carousel settled on (in the middle) opens that vehicle's price.
        val middle = (0 until carousel.childCount).map { carousel.getChildAt(it) }.minByOrNull { abs((it.left + it.right) / 2 - carousel.width / 2) }!!
        val plate = (find(middle, "NC-") as TextView).text.toString()
        tap(middle)
        idleUntil("the price") { pricing()?.view != null }
        assertNotNull(find(pricing()!!.view, plate))
        assertNotNull(find(pricing()!!.view, "$0.30/min"))
        pricing()!!.dismiss()

        tap(main.findViewById(R.id.btn_reserve))
        idleUntil("the log-in screen") { main.supportFragmentManager.fragments.any { it is LoginFragment } }
    }
}
