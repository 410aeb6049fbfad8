/*
 * Checks drawer screens for a logged-in customer: past trips with a trip's detail and emailed
 * receipt, the referral offer and its share chooser, the RFID card order, the support number for
 * the customer's location, and the about pages. Each test launches MainActivity and opens a drawer
 * entry. It then polls the visible texts with idleUntil, because content arrives on the main
 * looper. Dialog contents are read from the DialogFragment found under a tag.
 */
package com.lordedex.massiv.misc

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import com.google.android.material.tabs.TabLayout
import com.lordedex.api.impl.utils.LocationUtil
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The logged-in customer's drawer screens against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MiscScreensTest {

    @Before fun customer() {
        if (!Lordedex.getInstance().isCustomerLoggedIn()) logIn()
    }

    /**
     * When no fragment exists under tag, or its view is not yet created, texts receives null and
     * returns an empty list, so callers simply keep polling.
     */
    private fun MainActivity.dialogTexts(tag: String): List<String> =
        texts((supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.view)

    @Test fun pastTripsAndATripsDetailWithItsReceipt() {
        val main = launchMain()
        main.drawer(R.id.nav_trips)
        tap(main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.view)
        val trips = main.supportFragmentManager.findFragmentById(R.id.content_frame)!!.childFragmentManager
        // single requires exactly one resumed child of the trips fragment, and the cast fails
        // unless that child is a PastTripsFragment.
        val list = (trips.fragments.single { it.isResumed } as PastTripsFragment).requireView()
            .findViewById<SuperRecyclerView>(R.id.recycler_trips).recyclerView
        idleUntil("the past trip") { texts(list).contains("Blue Compact") }
        // The first row's view holder exists only after the wait above has let the list bind its
        // rows.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val content = main.findViewById<android.view.View>(R.id.content_frame)
        // The card digits are matched inside a longer text, while the plate and amount below must
        // be whole texts.
        idleUntil("the trip's rental") { texts(content).any { it.contains("4242") } }
        assertTrue(texts(content).containsAll(listOf("NC-501", "$12.50")))
        main.findViewById<android.view.View>(R.id.layout_past_trips_detail_email).performClick()
        // The receipt request is confirmed only through a toast whose text is the
        // trips_receipt_sent string.
        idleUntil("the receipt") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.trips_receipt_sent) }
    }

    @Test fun referAFriendSharesTheInvite() {
        val main = launchMain()
        main.drawer(R.id.nav_refer_a_friend)
        // The seed's credits: 25 for the friend, 15 for the customer.
        idleUntil("the offer") { main.findViewById<android.widget.TextView>(R.id.tv_instruction_referee)?.text?.let { "25" in it && "15" in it } == true }
        tap(main.findViewById(R.id.btn_send_referral))
        idleUntil("the share sheet") { shadowOf(main).peekNextStartedActivity() != null }
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the actual share intent in EXTRA_INTENT. That intent's EXTRA_TEXT is
        // the invite, which must carry the friend's credit.
        val invite = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(invite, invite.contains("25"))
    }

    @Test fun rfidCardIsOrderedToTheMailingAddress() {
        val main = launchMain()
        main.drawer(R.id.nav_rfid_card)
        idleUntil("the order") { main.dialogTexts("RfidCardBottomSheet").contains(main.getString(R.string.rfid_card_ordered_bottom_sheet_headline)) }
        // The order sheet must also show the mailing address as one of its texts.
        assertTrue(main.dialogTexts("RfidCardBottomSheet").contains("1 Main St"))
    }

    /** The first test here to grant the location permission: the SDK follows this test's location service. */
    @Test fun contactSupportOffersTheNumberOfTheMarketTheCustomerStandsIn() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val main = launchMain()
        // LocationUtil.latLng changes only once the SDK takes a fix, so the fix is resent on each
        // poll until the latitude reads 40.0.
        idleUntil("the customer in North City") {
            shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.0; longitude = -75.0; time = System.currentTimeMillis() })
            LocationUtil.latLng.latitude == 40.0
        }
        // Opened only once the location is known. The check below keeps just the digits of a text
        // that starts with Call, so separators or a country prefix in the shown number do not
        // matter.
        main.drawer(R.id.nav_contact_support)
        // North City's number, not the tenant's dispatch number.
        idleUntil("the number") { main.dialogTexts("ContactSupportDialogFragment").any { it.startsWith("Call") && it.filter(Char::isDigit).endsWith("5550107070") } }
    }

    @Test fun aboutListsItsPagesAndOpensOne() {
        val main = launchMain()
        main.drawer(R.id.nav_about)
        val content = main.findViewById<android.view.View>(R.id.content_frame)
        idleUntil("the about list") { texts(content).containsAll(listOf("How it works", "FAQ")) }
        // find returns the matching text view, and its parent, the row, is the view that takes the
        // click.
        find(content, "FAQ")!!.let { (it.parent as android.view.View).performClick() }
        idleUntil("the web page") { main.supportFragmentManager.findFragmentByTag(WebviewFragment.TAG)?.view != null }
        val page = main.supportFragmentManager.findFragmentByTag(WebviewFragment.TAG)!!.requireView().findViewById<WebView>(R.id.webView)
        // lastLoadedUrl is the URL the WebView was last told to load.
        assertEquals("https://help.example/faq", shadowOf(page).lastLoadedUrl)
    }
}
