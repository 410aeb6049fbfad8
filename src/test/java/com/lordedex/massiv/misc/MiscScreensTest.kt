package com.lordedex.massiv.misc

import android.content.Intent
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import com.google.android.material.tabs.TabLayout
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.fragment.PastTripsFragment
import com.lordedex.massiv.fragment.WebviewFragment
import com.malinskiy.superrecyclerview.SuperRecyclerView
import com.toyotaconnected.share.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The logged-in customer's drawer screens against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MiscScreensTest {

    @Before fun customer() {
        if (!Lordedex.getInstance().isCustomerLoggedIn()) logIn()
    }

    private fun MainActivity.dialogTexts(tag: String): List<String> =
        texts((supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.view)

    @Test fun pastTripsAndATripsDetailWithItsReceipt() {
        val main = launchMain()
        main.drawer(R.id.nav_trips)
        tap(main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.view)
        val trips = main.supportFragmentManager.findFragmentById(R.id.content_frame)!!.childFragmentManager
        val list = (trips.fragments.single { it.isResumed } as PastTripsFragment).requireView()
            .findViewById<SuperRecyclerView>(R.id.recycler_trips).recyclerView
        idleUntil("the past trip") { texts(list).contains("Blue Compact") }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val content = main.findViewById<android.view.View>(R.id.content_frame)
        idleUntil("the trip's rental") { texts(content).any { it.contains("4242") } }
        assertTrue(texts(content).containsAll(listOf("NC-501", "$12.50")))
        main.findViewById<android.view.View>(R.id.layout_past_trips_detail_email).performClick()
        idleUntil("the receipt") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.trips_receipt_sent) }
    }

    @Test fun referAFriendSharesTheInvite() {
        val main = launchMain()
        main.drawer(R.id.nav_refer_a_friend)
        idleUntil("the offer") { main.findViewById<android.widget.TextView>(R.id.tv_instruction_referee)?.text?.contains("10") == true }
        tap(main.findViewById(R.id.btn_send_referral))
        idleUntil("the share sheet") { shadowOf(main).peekNextStartedActivity() != null }
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val invite = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(invite, invite.contains("10"))
    }

    @Test fun rfidCardIsOrderedToTheMailingAddress() {
        val main = launchMain()
        main.drawer(R.id.nav_rfid_card)
        idleUntil("the order") { main.dialogTexts("RfidCardBottomSheet").contains(main.getString(R.string.rfid_card_ordered_bottom_sheet_headline)) }
        assertTrue(main.dialogTexts("RfidCardBottomSheet").contains("1 Main St"))
    }

    @Test fun contactSupportOffersTheSupportNumber() {
        val main = launchMain()
        main.drawer(R.id.nav_contact_support)
        idleUntil("the number") { main.dialogTexts("ContactSupportDialogFragment").any { it.startsWith("Call") && it.contains("555") } }
    }

    @Test fun aboutListsItsPagesAndOpensOne() {
        val main = launchMain()
        main.drawer(R.id.nav_about)
        val content = main.findViewById<android.view.View>(R.id.content_frame)
        idleUntil("the about list") { texts(content).containsAll(listOf("How it works", "FAQ")) }
        find(content, "FAQ")!!.let { (it.parent as android.view.View).performClick() }
        idleUntil("the web page") { main.supportFragmentManager.findFragmentByTag(WebviewFragment.TAG)?.view != null }
        val page = main.supportFragmentManager.findFragmentByTag(WebviewFragment.TAG)!!.requireView().findViewById<WebView>(R.id.webView)
        assertEquals("https://help.example/faq", shadowOf(page).lastLoadedUrl)
    }
}
