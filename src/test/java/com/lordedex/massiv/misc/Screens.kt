package com.lordedex.massiv.misc

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.account.Screens
import com.lordedex.massiv.activity.MainActivity
import com.toyotaconnected.share.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds (10 s at most). */
fun idleUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    assertTrue("timed out waiting for $what", done())
}

/** MainActivity from the launcher intent. */
fun launchMain(): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    return Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
}

/** Taps [view] once the debounce time of the app's buttons has passed since the clock started. */
fun tap(view: View) {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
    view.performClick()
}

fun logIn(email: String = "ana@example.com") {
    idleUntil("the SDK's creation", Screens.sdkCreation())
    var done = false
    Lordedex.getInstance().login(RuntimeEnvironment.getApplication(), email, "Secret123", { throw AssertionError(it.toString()) }) { done = true }
    idleUntil("login") { done }
}

/** Taps the drawer entry [id]. */
fun MainActivity.drawer(id: Int) {
    findViewById<NavigationView>(R.id.navigation_main).menu.performIdentifierAction(id, 0)
    shadowOf(Looper.getMainLooper()).idle()
}

/** The texts shown under [root], depth first. */
fun texts(root: View?): List<String> = when (root) {
    is TextView -> if (root.isShown) listOf(root.text.toString()) else emptyList()
    is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
    else -> emptyList()
}

/** The view under [root] showing [text], to tap. */
fun find(root: View?, text: String): View? = when {
    root is TextView && root.isShown && root.text.toString().contains(text) -> root
    root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), text) }.firstOrNull()
    else -> null
}
