package com.lordedex.massiv.rental

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.BackendApplication
import com.lordedex.massiv.account.Screens
import com.lordedex.massiv.activity.MainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.KeylessBox

/** Runs the main looper, its clock going on by 10 ms a turn, until [done] holds (15 s at most). */
fun idleUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
        Thread.sleep(5)
    }
    assertTrue("timed out waiting for $what", done())
}

/** Starts an SDK call and runs the main looper until it answers; an error fails the test. */
fun <T> await(start: ((Error) -> Unit, (T) -> Unit) -> Any?): T {
    var result: Result<T>? = null
    start({ result = Result.failure(AssertionError(it.toString(), it)) }, { result = Result.success(it) })
    idleUntil("an answer") { result != null }
    return result!!.getOrThrow()
}

fun logIn(email: String = "ana@example.com", password: String = "Secret123") {
    idleUntil("the SDK's creation", Screens.sdkCreation())
    idleUntil("the network") { Lordedex.isOnline() }
    await<Unit> { err, ok -> Lordedex.getInstance().login(RuntimeEnvironment.getApplication(), email, password, err) { ok(Unit) } }
}

/** The keyless box on the air with the phone's Bluetooth on, issuing the backend's keyless tokens (its shadows in the test's Config). */
fun keylessBox(): KeylessBox {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    return KeylessBox.install().also { box -> BackendApplication.backend.issueKeylessTokens { box.issueToken() } }
}

/** MainActivity from the launcher intent. */
fun launchMain(): MainActivity = launchPhone().get()

/** The phone showing MainActivity from the launcher intent; it can turn (recreate) it. */
fun launchPhone(): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    return Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
}

/** The first market's carsharing with its vehicle [id] as the realtime database lists it. */
fun vehicle(id: Long): Vehicle {
    val market = await { err, ok -> Lordedex.getInstance().getMarkets(err, ok) }.first()
    await<Unit> { err, ok -> Carsharing.getInstance().initialize(market, err) { ok(Unit) } }
    return await { err, ok ->
        val found = { v: Vehicle -> if (v.id == id) ok(v) }
        Carsharing.getInstance().observeVehicles(err, { it.forEach(found) }, {}, found, {}, {})
    }
}

/** Taps [view] once the app buttons' debounce time has passed. */
fun tap(view: View) {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
    view.performClick()
}

/** The view under [root] showing [text]. */
fun find(root: View?, text: String): View? = when {
    root is TextView && root.isShown && root.text.toString().contains(text) -> root
    root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), text) }.firstOrNull()
    else -> null
}
