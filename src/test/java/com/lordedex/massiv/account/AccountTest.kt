/*
 * Logs in through the SDK before launch, opens the account screen from the drawer, replaces the
 * customer's phone, and checks that the logged-in customer then carries the new number.
 */
package com.lordedex.massiv.account

import android.view.View
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.account.Screens.await
import com.lordedex.massiv.account.Screens.tap
import com.lordedex.massiv.fragment.AccountFragment
import com.lordedex.massiv.view.ValidatingEditText
import com.toyotaconnected.share.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Test fun accountScreenSavesNewPhone() {
        Screens.logIn("ana@example.com", "Secret123")
        val activity = Screens.launch()
        Screens.drawer(activity, R.id.nav_account)
        await("the account screen") { (Screens.shown(activity) as? AccountFragment)?.view != null }
        val view = Screens.shown(activity)!!.requireView()
        val phone = view.findViewById<ValidatingEditText>(R.id.phone)
        // Only digits are compared, so formatting in the field does not matter: a shown "+1
        // 555-010-1010" reduces to 15550101010, which ends with the expected ten digits.
        await("the customer's phone") { phone.getText().filter { it.isDigit() }.endsWith("5550101010") }
        val save = view.findViewById<View>(R.id.account_save_button)
        Screens.type(phone, "5550109999")
        assertTrue(save.isEnabled)
        tap(save)
        // The ten typed digits are expected back on the customer record with a +1 prefix.
        await("the new phone saved") { Lordedex.getInstance().getLoggedInCustomer()?.phoneNumber == "+15550109999" }
    }
}
