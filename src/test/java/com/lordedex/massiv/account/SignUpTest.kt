/*
 * Walks a new customer through every sign-up step from the drawer's log-in entry. The steps are
 * user info with password rules, the membership agreement, privacy consent, phone verification
 * with a changed number, the licence form, the mailing address and a payment card. Each step is
 * reached by tapping its button and then polling with await until the next step's view exists. The
 * backend's customer record is checked in the middle and at the end against what was entered.
 * Fields are filled through the private helpers field and all.
 */
package com.lordedex.massiv.account

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.BackendApplication
import com.lordedex.massiv.account.Screens.await
import com.lordedex.massiv.account.Screens.tap
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.activity.RegistrationMembershipAgreementActivity
import com.lordedex.massiv.fragment.RegistrationFragment
import com.lordedex.massiv.view.PrivacyOptionItemView
import com.lordedex.massiv.view.ValidatingEditText
import com.toyotaconnected.share.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    /**
     * The backend that the app talks to in these tests; it is read to check stored customers and
     * the phone codes that were sent.
     */
    private val backend = BackendApplication.backend

    @Test fun signUpThroughEveryStep() {
        // Turning agreements on makes the member-agreement link and its checkbox appear, and that
        // checkbox gates the sign-up button (see the asserts below).
        backend.setting("user_agreements_enabled", true)
        val main = Screens.launch()
        // Settings and a device location in the market must be in place before the registration
        // screens are opened.
        standInMarket()
        Screens.drawer(main, R.id.nav_log_in)
        tap(main.findViewById(R.id.registration_sign_up_instead_button))
        await("the user info step") { main.findViewById<View>(R.id.registration_sign_up_button) != null }
        assertEquals("Step 1 of 5", main.findViewById<TextView>(R.id.registration_header_step_indicator).text.toString())

        // User info, with the backend's password rules (8 characters, a number, an uppercase letter)
        field(main, R.id.first_name, "Dana")
        field(main, R.id.last_name, "Reyes")
        field(main, R.id.email, "dana@example.com")
        field(main, R.id.phone, "5550123456")
        // A short password with no number or uppercase letter keeps the requirements card visible
        // and the button disabled.
        field(main, R.id.password, "secret")
        val signUp = main.findViewById<View>(R.id.registration_sign_up_button)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.password_requirements_card).visibility)
        assertFalse(signUp.isEnabled)
        field(main, R.id.password, "Secret123")
        // Meeting all three rules hides the card, but the button stays disabled until the
        // agreement is accepted.
        assertEquals(View.GONE, main.findViewById<View>(R.id.password_requirements_card).visibility)
        // The agreement text only becomes a Spanned once the policy documents have loaded, so its
        // link spans can be read after this wait.
        await("the policy documents") { (main.findViewById<TextView>(R.id.member_agreement_text).text as? Spanned) != null }
        assertFalse("the member agreement is still to be accepted", signUp.isEnabled)

        // The membership agreement opens on its own screen
        val links = main.findViewById<TextView>(R.id.member_agreement_text)
        (links.text as Spanned).getSpans(0, links.text.length, ClickableSpan::class.java).first().onClick(links)
        // Robolectric only records the started intent, so the agreement activity is built from
        // that intent to check its web view and title.
        val agreement = Robolectric.buildActivity(RegistrationMembershipAgreementActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("http://127.0.0.1/terms.html", shadowOf(agreement.binding.membershipWebView).lastLoadedUrl)
        assertEquals("Terms of use", agreement.title)

        main.findViewById<View>(R.id.accept_member_agreement).findViewById<CheckBox>(R.id.check_box).performClick()
        // tap first advances the clock 1100 ms, past the buttons' debounce interval.
        tap(signUp)

        // Privacy consent: the newsletter yes, location analytics no; the sign-up goes with it
        await("the privacy step") { main.findViewById<View>(R.id.registration_policy_continue_button) != null }
        // Only the option whose policy id is 1 gets ticked; the option with id 2 is left as it is,
        // which gives the split decisions asserted below.
        all(main.binding.root, PrivacyOptionItemView::class.java).first { it.policy?.id == 1L }.findViewById<CheckBox>(R.id.policy_checkbox).performClick()
        tap(main.findViewById(R.id.registration_policy_continue_button))
        await("the verification step") { main.findViewById<View>(R.id.submit_code) != null }
        val dana = backend.customer("dana@example.com")
        // Both documents are recorded as agreed, and the consents are stored per policy id: id 1
        // true, id 2 false.
        assertEquals("[\"1\",\"2\"]", dana.get("agreed_documents").toString())
        assertTrue(dana.getAsJsonObject("consent_decisions").getAsJsonObject("1").get("decision").asBoolean)
        assertFalse(dana.getAsJsonObject("consent_decisions").getAsJsonObject("2").get("decision").asBoolean)

        // Phone code: sent again, then the phone changed, then the code of the new phone
        val firstCode = backend.lastCodeSentTo("+15550123456")
        // Going by the asserts, this tap triggers the resend toast, and the resend_code tap below
        // opens the card for editing the phone.
        tap(main.findViewById(R.id.edit_phone_number))
        await("the code sent again") { ShadowToast.getTextOfLatestToast() == "A new code is on its way." }
        field(main, R.id.verification_code, firstCode)
        tap(main.findViewById(R.id.resend_code))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.edit_phone_card_view).visibility)
        field(main, R.id.et_phone_verification, "5550124567")
        tap(main.findViewById(R.id.button_account_verification_submit))
        // The not_received label shows the number the code now goes to; the code for that new
        // number is entered next.
        await("the new phone") { main.findViewById<TextView>(R.id.not_received).text.toString() == "+15550124567" }
        field(main, R.id.verification_code, backend.lastCodeSentTo("+15550124567"))
        tap(main.findViewById(R.id.submit_code))

        // Driver's licence on the form (nothing to scan in this market); a date not in the pattern is refused
        await("the licence form") { main.findViewById<View>(R.id.button_submit_driver_info) != null }
        field(main, R.id.et_driver_verification_license_name, "Dana Reyes")
        field(main, R.id.et_driver_verification_license_number, "D1234567")
        field(main, R.id.et_driver_verification_license_exp, "2031-05-31")
        field(main, R.id.et_driver_verification_license_dob, "02/14/1990")
        field(main, R.id.et_driver_verification_license_state, "PA")
        tap(main.findViewById(R.id.button_submit_driver_info))
        // An expiration typed year-first is refused with this toast; the month-first entry is
        // accepted, and the backend stores the date year-first (see the assert near the end).
        assertEquals("Enter the expiration date as MM/DD/YYYY.", ShadowToast.getTextOfLatestToast())
        field(main, R.id.et_driver_verification_license_exp, "05/31/2031")
        tap(main.findViewById(R.id.button_submit_driver_info))

        // Mailing address
        await("the address step") { main.findViewById<View>(R.id.button_driver_verification_address_submit) != null }
        field(main, R.id.et_driver_verification_address_street_0, "5 Oak Ave")
        field(main, R.id.et_driver_verification_address_city, "North City")
        field(main, R.id.et_driver_verification_address_state, "PA")
        field(main, R.id.et_driver_verification_addresss_zip, "19019")
        tap(main.findViewById(R.id.button_driver_verification_address_submit))

        // Payment card, then the sign-up is complete
        await("the payment step") { main.findViewById<View>(R.id.button_billing_submit) != null }
        field(main, R.id.et_card_number, "4242424242424242")
        field(main, R.id.et_card_first_name, "Dana")
        field(main, R.id.et_card_last_name, "Reyes")
        field(main, R.id.et_card_expiration, "12/30")
        field(main, R.id.et_card_cvv, "123")
        // Any field on the billing form that is still shown and empty must be filled for it to
        // validate. The card's phone field gets the new number, and every other such field gets
        // the ZIP code.
        all(main.binding.root, ValidatingEditText::class.java)
            .filter { it.isShown && it.getText().isEmpty() }.forEach { it.editText.setText(if (it.id == R.id.card_phone_number) "5550124567" else "19019") }
        tap(main.findViewById(R.id.button_billing_submit))
        // Sign-up is complete once the content frame no longer holds the registration fragment.
        await("back home") { Screens.shown(main) !is RegistrationFragment }

        val customer = backend.customer("dana@example.com")
        assertEquals("+15550124567", customer.get("phone_number").asString)
        assertTrue(customer.get("verified").asBoolean)
        assertEquals("D1234567", customer.getAsJsonObject("license").get("driver_license_number").asString)
        assertEquals("2031-05-31", customer.getAsJsonObject("license").get("driver_license_expiry_date").asString)
        assertEquals("5 Oak Ave, North City, PA 19019", customer.get("mailing_address_display").asString)
        // The logged-in customer's valid-card flag shows that the payment step reached the SDK.
        assertTrue(Lordedex.getInstance().getLoggedInCustomer()!!.hasValidCc)
    }

    /** The device stands in the stand-in's market, where sign-up is open. */
    private fun standInMarket() {
        val app = RuntimeEnvironment.getApplication()
        // Location permission and an enabled GPS provider are needed before any location can be
        // simulated.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        var ready = false
        // An error from fetching settings is thrown in the callback; the wait ends only on
        // success.
        Lordedex.getInstance().getSettings({ throw it }) { ready = true }
        await("the settings") { ready }
        Lordedex.startLocation(app)
        await("the device's location") {
            // The location is simulated again on each poll because the listener may register after
            // startLocation. A latitude of 0.0 is treated as no fix yet.
            shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.0; longitude = -75.0; time = System.currentTimeMillis() })
            LocationUtil.latLng.latitude != 0.0
        }
    }

    /**
     * Fills the inner EditText of the ValidatingEditText with this id, as a user typing would.
     */
    private fun field(main: MainActivity, id: Int, text: String?) = main.findViewById<ValidatingEditText>(id).editText.setText(text)

    /**
     * Collects views of the given type depth-first: all matches among the children come first, and
     * the root itself is appended last if it matches.
     */
    private fun <T : View> all(root: View, type: Class<T>): List<T> =
        (if (root is android.view.ViewGroup) (0 until root.childCount).flatMap { all(root.getChildAt(it), type) } else emptyList()) +
            listOfNotNull(root.takeIf { type.isInstance(it) }?.let { type.cast(it) })
}
