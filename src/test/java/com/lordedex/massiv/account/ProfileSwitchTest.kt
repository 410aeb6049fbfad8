/*
 * Logs a user in, opens the profile-switch item from the navigation drawer and taps the business
 * option in the dialog it shows. It then checks that the profile mode has turned to business and
 * that the dialog has closed.
 */
package com.lordedex.massiv.account

import app.config.ApplicationHelper
import app.config.ProfileModeManager
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.account.Screens.tap
import com.toyotaconnected.share.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfileSwitchTest {

    @Test fun profileSwitch() {
        Screens.logIn("cara@example.com", "Secret789")
        val activity = Screens.launch()
        // The manager is built over the app helper and the SDK singleton, so reading
        // isBusinessProfile before and after the tap shows the state that the dialog changed.
        val profiles = ProfileModeManager(ApplicationHelper.getInstance(activity), Lordedex.getInstance())
        assertFalse(profiles.isBusinessProfile)
        // drawer returns false for a hidden item, so this also asserts that the item is offered
        // once logged in.
        assertTrue(Screens.drawer(activity, R.id.nav_profile_switch))
        val dialog = ShadowDialog.getLatestDialog()
        tap(dialog.findViewById(R.id.layout_switch_to_business))
        assertTrue(profiles.isBusinessProfile)
        assertFalse(dialog.isShowing)
    }
}
