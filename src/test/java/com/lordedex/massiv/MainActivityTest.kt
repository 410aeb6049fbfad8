/*
 * Checks the launch path: the running Application is a MassivApplication (a subclass passes too),
 * the package's launcher intent names MainActivity, and the activity built from that intent
 * reaches a resumed home screen whose toolbar shows a logo.
 */
package com.lordedex.massiv

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.application.MassivApplication
import com.lordedex.massiv.home.home
import com.lordedex.massiv.rental.idleUntil
import com.toyotaconnected.share.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test fun launcherStartsMainScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MassivApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        // A copy of the launcher intent is passed, and setup() takes the activity through create,
        // start and resume; the home fragment is then waited for below rather than assumed.
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(launch)).setup().get()
        // The home screen shows the logo in the toolbar.
        idleUntil("the home") { home(activity)?.isResumed == true }
        assertNotNull(activity.findViewById<Toolbar>(R.id.toolbar).logo)
    }
}
