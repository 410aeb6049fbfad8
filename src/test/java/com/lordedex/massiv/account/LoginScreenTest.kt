/*
 * Covers the login screen reached from the drawer: when the sign-in button is enabled, the API's
 * error for a wrong password followed by a successful login, and a password reset by e-mail. A
 * logout runs after each test, including the one that never logs in.
 */
package com.lordedex.massiv.account

import android.view.View
import android.widget.Button
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.account.Screens.await
import com.lordedex.massiv.account.Screens.dialogText
import com.lordedex.massiv.account.Screens.type
import com.lordedex.massiv.fragment.LoginFragment
import com.lordedex.massiv.fragment.PasswordResetFragment
import com.lordedex.massiv.view.DebouncingButton
import com.lordedex.massiv.view.ValidatingEditText
import com.toyotaconnected.share.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {

    @After fun logOut() = Lordedex.getInstance().logout(RuntimeEnvironment.getApplication())

    @Test fun logInFromTheDrawer() {
        val activity = Screens.launch()
        // The test relies on drawer answering true for the log-in item while nobody is logged in
        // and false once someone is, as checked at the end.
        assertTrue(Screens.drawer(activity, R.id.nav_log_in))
        val login = Screens.shown(activity) as LoginFragment
        val view = login.requireView()
        val signIn = view.findViewById<DebouncingButton>(R.id.registration_sign_in_button)
        // The password is typed first while the e-mail is still empty, so the disabled button
        // shows that the e-mail alone holds it back.
        type(view.findViewById<ValidatingEditText>(R.id.et_password), "wrong")
        assertFalse("an empty e-mail keeps the form from submitting", signIn.isEnabled)
        type(view.findViewById(R.id.et_email), "ana@example.com")
        assertTrue(signIn.isEnabled)
        Screens.tap(signIn)
        await("the API's error") { dialogText() != null }
        assertEquals("Unable to log in with provided credentials.", dialogText())
        assertFalse(Lordedex.getInstance().isCustomerLoggedIn())

        // The same form is reused: the e-mail stays filled and only the password is typed again.
        type(view.findViewById(R.id.et_password), "Secret123")
        Screens.tap(signIn)
        await("back home") { Lordedex.getInstance().isCustomerLoggedIn() && Screens.shown(activity) !is LoginFragment }
        assertFalse(Screens.drawer(activity, R.id.nav_log_in))
    }

    @Test fun passwordResetByEmail() {
        val activity = Screens.launch()
        Screens.drawer(activity, R.id.nav_log_in)
        val login = Screens.shown(activity) as LoginFragment
        login.requireView().findViewById<Button>(R.id.button_forgot_password).performClick()
        await("the reset dialog") { login.childFragmentManager.findFragmentByTag(PasswordResetFragment.tag)?.view != null }
        val reset = login.childFragmentManager.findFragmentByTag(PasswordResetFragment.tag)!!.requireView()
        // The phone route stays hidden, so the reset goes by e-mail only.
        assertEquals(View.GONE, reset.findViewById<View>(R.id.passwordResetPhoneLayout).visibility)
        type(reset.findViewById(R.id.etPasswordResetEmail), "ben@example.com")
        reset.findViewById<Button>(R.id.btn_send_password_reset).performClick()
        // Waits for any dialog that names the address, then checks the full wording.
        await("the reset link answer") { dialogText()?.contains("ben@example.com") == true }
        assertEquals("A password reset link was sent to ben@example.com.", dialogText())
        assertFalse(Lordedex.getInstance().isCustomerLoggedIn())
    }
}
