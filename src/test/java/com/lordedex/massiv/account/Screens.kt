package com.lordedex.massiv.account

import android.app.Dialog
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.application.MassivApplication
import com.lordedex.massiv.view.ValidatingEditText
import com.toyotaconnected.share.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Driving the account screens from MainActivity as a user does, against the backend stand-in. */
object Screens {

    fun launch(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    }

    /** Runs the main looper until [condition] holds (10 s at most). */
    fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("waited for $what", condition())
    }

    fun drawer(activity: MainActivity, itemId: Int): Boolean {
        val menu = activity.findViewById<NavigationView>(R.id.navigation_main).menu
        if (!menu.findItem(itemId).isVisible) return false
        activity.onNavigationItemSelected(menu.findItem(itemId))
        shadowOf(Looper.getMainLooper()).idle()
        return true
    }

    fun shown(activity: MainActivity): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.content_frame)

    /** Taps [view]; the clock first moves past the debounce interval of the app's buttons. */
    fun tap(view: android.view.View) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        view.performClick()
    }

    fun type(field: ValidatingEditText, text: String) = field.editText.setText(text)

    /** The message of the dialog shown last, or null. */
    fun dialogText(): String? = (ShadowDialog.getLatestDialog() as Dialog?)
        ?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** A condition that holds once the app has created the SDK (its re-authentication ends the creation), as MainActivity waits for it. */
    fun sdkCreation(): () -> Boolean {
        var created = false
        (RuntimeEnvironment.getApplication() as MassivApplication).whenSdkCreated { created = true }
        return { created }
    }

    /** Logs in through the SDK once the app has created it. */
    fun logIn(email: String, password: String) {
        await("the SDK's creation", sdkCreation())
        var done = false
        var failure: Throwable? = null
        Lordedex.getInstance().login(RuntimeEnvironment.getApplication(), email, password, { failure = it }) { done = true }
        await("login") { done || failure != null }
        failure?.let { throw AssertionError("login failed", it) }
    }
}
