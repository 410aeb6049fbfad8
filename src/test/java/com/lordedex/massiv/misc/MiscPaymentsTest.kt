/*
 * Covers two things: the foreground analytics upload, and the payments screen opened from the
 * drawer. On that screen, cards are added, made default and removed, and promo codes are applied.
 * Tests act through tap, which idles two seconds of looper time before each click. They then poll
 * the view tree or the backend with idleUntil. Helpers do three jobs: join the visible texts of
 * the card list; climb from a matched text to its row, the direct child of the list; and read the
 * messages of dialogs still showing.
 */
package com.lordedex.massiv.misc

import android.os.Looper.getMainLooper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.BackendApplication.Companion.backend
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.fragment.PaymentPromoFragment
import com.lordedex.massiv.view.ActionSheetFragment
import com.lordedex.massiv.view.ValidatingEditText
import com.toyotaconnected.share.R
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The app's foreground event and the payment screen from the drawer. ProcessLifecycleOwner counts
 * the started activities of the whole JVM, so the foreground case runs first; the customer logs in
 * once, in the first test (the SDK outlives each test's Application).
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class MiscPaymentsTest {
    /**
     * The SDK's own login state is checked rather than a flag, so a customer already logged in by
     * an earlier test is reused.
     */
    @Before fun customer() {
        if (!Lordedex.getInstance().isCustomerLoggedIn()) logIn()
    }

    @Test fun a_appForegroundReachesTheAnalyticsUpload() {
        // Each poll below moves the main looper clock ahead 5 s. The 60-s interval is passed after
        // about 12 polls, inside the 10-s wall-clock limit of idleUntil.
        launchMain()
        // The upload goes out a reporting interval (60 s) after the first event
        idleUntil("the upload") { shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5)); backend.analyticsLogged("\"subcategory\":\"app-foreground\"") }
    }

    @Test fun b_cardAddedMadeDefaultAndDeleted() {
        val (main, screen) = paymentScreen()
        // cards joins every visible text of the list, so this check and the ones below are
        // substring tests over all rows together.
        idleUntil("the card") { "4242" in cards(main) }
        tap(main.findViewById(R.id.add_card_button))
        main.findViewById<ValidatingEditText>(R.id.et_card_number).editText.setText("5555555555554444")
        main.findViewById<ValidatingEditText>(R.id.et_card_expiration).editText.setText("12/30")
        main.findViewById<ValidatingEditText>(R.id.et_card_cvv).editText.setText("123")
        // Fills only the fields that are shown and still empty after the card fields. The phone
        // field gets a phone number, and every other such field gets the same five-digit value.
        all(main.findViewById(R.id.payment_card_view)).filter { it.isShown && it.getText().isEmpty() }
            .forEach { it.editText.setText(if (it.id == R.id.card_phone_number) "5550124567" else "19019") }
        tap(main.findViewById(R.id.button_billing_submit))
        // 4444 is the last four digits of the number typed above.
        idleUntil("the new card") { "4444" in cards(main) }

        open(main, "4444")
        tap(main.findViewById(R.id.payment_card_edit_default_switch))
        // The new default is checked on the backend rather than through the switch's own state.
        idleUntil("the new default") { backend.lastFourInUse(101) == "4444" }
        // A back key-up sent to the fragment's root view leaves the edit screen. The wait then
        // also requires the progress indicator to be hidden, so the next open works on a settled
        // list.
        screen.requireView().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idleUntil("the list") { "4242" in cards(main) && !main.isProgressVisible() }

        open(main, "4242")
        tap(main.findViewById(R.id.payment_card_edit_remove))
        // The sheet's view must exist before the button inside it can be looked up.
        idleUntil("the remove sheet") { main.supportFragmentManager.fragments.any { it is ActionSheetFragment && it.view != null } }
        val sheet = main.supportFragmentManager.fragments.first { it is ActionSheetFragment }
        // After this tap, the wait below expects 4242 to be gone and 4444 to remain.
        tap(sheet.requireView().findViewById(R.id.action_sheet_cancel))
        idleUntil("the list without it") { "4242" !in cards(main) && "4444" in cards(main) }
    }

    @Test fun c_promoCodeAddsCreditAndAWrongOneIsRefused() {
        val (main, _) = paymentScreen()
        // The balance starts at $5.00, before any code is applied.
        idleUntil("the balance") { main.findViewById<TextView>(R.id.promo_current_balance).text == "$5.00" }
        promo(main, "NOPE")
        idleUntil("the refusal") { "This promo code is not valid." in dialogTexts() }
        promo(main, "WELCOME10")
        // WELCOME10 raises the balance by $10.00, from $5.00 to $15.00. The refused code NOPE left
        // it unchanged.
        idleUntil("the credit") { main.findViewById<TextView>(R.id.promo_current_balance).text == "$15.00" }
        assertTrue("The promo code WELCOME10 was added to your credit." in dialogTexts())
        assertTrue("Welcome credit" in texts(main.findViewById(R.id.promo_recycler_view)))
    }

    private fun paymentScreen(): Pair<MainActivity, PaymentPromoFragment> {
        val main = launchMain()
        main.drawer(R.id.nav_payments)
        return main to main.supportFragmentManager.findFragmentByTag(PaymentPromoFragment.TAG) as PaymentPromoFragment
    }

    private fun cards(main: MainActivity) = texts(main.findViewById(R.id.cardList)).joinToString()

    private fun open(main: MainActivity, lastFour: String) {
        // Starts at the visible text view that contains lastFour and climbs parents until it
        // reaches the view whose parent is the card list, which is the row that takes the click.
        // If no text matches, find returns null, generateSequence yields nothing and first throws.
        // It also throws when the climb runs out of parents.
        tap(generateSequence(find(main.findViewById(R.id.cardList), lastFour)) { it.parent as? View }.first { it.parent === main.findViewById(R.id.cardList) })
        idleUntil("the card's edit screen") { main.findViewById<View>(R.id.edit_payment_frame).isShown }
    }

    private fun promo(main: MainActivity, code: String) {
        main.findViewById<ValidatingEditText>(R.id.promo_code_entry).editText.setText(code)
        tap(main.findViewById(R.id.apply_promo_code_button))
    }

    /**
     * Only dialogs still showing count, and dialogs without a standard message view are skipped.
     */
    private fun dialogTexts() = ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() }

    /**
     * Collects every ValidatingEditText under root depth first, hidden ones included. The caller
     * filters them on isShown.
     */
    private fun all(root: View): List<ValidatingEditText> = when (root) {
        is ValidatingEditText -> listOf(root)
        is android.view.ViewGroup -> (0 until root.childCount).flatMap { all(root.getChildAt(it)) }
        else -> emptyList()
    }
}
