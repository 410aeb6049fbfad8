/*
 * Logs in through the SDK, launches, and reads the state from the drawer's answers. While logged
 * in there is no log-in item; after Log out, the SDK reports no customer and the log-in item is
 * back.
 */
package com.lordedex.massiv.account

import com.lordedex.api.interfaces.Lordedex
import com.toyotaconnected.share.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogoutTest {

    @Test fun logOutFromTheDrawer() {
        Screens.logIn("ana@example.com", "Secret123")
        val activity = Screens.launch()
        assertFalse(Screens.drawer(activity, R.id.nav_log_in))
        assertTrue(Screens.drawer(activity, R.id.nav_log_out))
        assertFalse(Lordedex.getInstance().isCustomerLoggedIn())
        assertTrue(Screens.drawer(activity, R.id.nav_log_in))
    }
}
