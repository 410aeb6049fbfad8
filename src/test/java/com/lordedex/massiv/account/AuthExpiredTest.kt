/*
 * A 401 answer on the consent-options path, armed after launch, must end the session: the login
 * screen replaces the account screen, the SDK reports no customer, and the logged-out banner is
 * visible.
 */
package com.lordedex.massiv.account

import android.view.View
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.BackendApplication
import com.lordedex.massiv.account.Screens.await
import com.lordedex.massiv.fragment.LoginFragment
import com.toyotaconnected.share.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthExpiredTest {

    @Test fun refusedSessionLogsOut() {
        Screens.logIn("ana@example.com", "Secret123")
        val activity = Screens.launch()
        // Armed only now, so requests made while launching are answered normally.
        BackendApplication.backend.failNext("/user-agreements/api/v3/consent_options", 401, "Invalid token.")
        Screens.drawer(activity, R.id.nav_account)
        await("the login screen") { Screens.shown(activity) is LoginFragment && Screens.shown(activity)?.view != null }
        assertFalse(Lordedex.getInstance().isCustomerLoggedIn())
        assertEquals(View.VISIBLE, activity.binding.mixedBanner.loggedOutBanner.root.visibility)
    }
}
