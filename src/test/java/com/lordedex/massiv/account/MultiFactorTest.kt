/*
 * Signing in as ben from the drawer leads to the code screen instead of home. The test has the
 * backend resend the code, enters the newest code sent to that number, and expects a login that
 * lands on the carsharing home.
 */
package com.lordedex.massiv.account

import android.widget.EditText
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.BackendApplication
import com.lordedex.massiv.account.Screens.await
import com.lordedex.massiv.account.Screens.tap
import com.lordedex.massiv.fragment.CarsharingFragment
import com.lordedex.massiv.fragment.LoginFragment
import com.lordedex.massiv.fragment.MultiFactorVerificationFragment
import com.toyotaconnected.share.R
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiFactorTest {

    @Test fun newDeviceVerifiedWithResentCode() {
        val activity = Screens.launch()
        Screens.drawer(activity, R.id.nav_log_in)
        val login = (Screens.shown(activity) as LoginFragment).requireView()
        Screens.type(login.findViewById(R.id.et_email), "ben@example.com")
        Screens.type(login.findViewById(R.id.et_password), "Secret456")
        tap(login.findViewById(R.id.registration_sign_in_button))
        await("the code screen") { Screens.shown(activity)?.view != null && Screens.shown(activity) is MultiFactorVerificationFragment }
        val screen = Screens.shown(activity)!!.requireView()
        val backend = BackendApplication.backend
        // The code sent for the first sign-in is kept so that the wait below can tell when the
        // resend has produced a different one.
        val first = backend.lastCodeSentTo("+15550102020")
        tap(screen.findViewById(R.id.resendButton))
        await("a new code") { backend.lastCodeSentTo("+15550102020") != first }
        // While the code field is still empty, the submit button stays disabled.
        assertFalse(screen.findViewById<android.view.View>(R.id.submitButton).isEnabled)
        // The newest code is read from the backend at this point, so the resent code is the one
        // submitted.
        screen.findViewById<EditText>(R.id.codeInput).setText(backend.lastCodeSentTo("+15550102020"))
        tap(screen.findViewById(R.id.submitButton))
        await("logged in, back home") { Lordedex.getInstance().isCustomerLoggedIn() && Screens.shown(activity) is CarsharingFragment }
    }
}
