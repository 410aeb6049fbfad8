/*
 * Runs the app's start for a person to read rather than to check. With fine location granted and
 * GPS enabled, it launches MainActivity from the launcher intent and feeds position fixes for five
 * seconds. It then prints the window's visible texts and the visible markers of the home map.
 * Nothing is asserted: if the home, its map fragment or the SupportMapFragment is missing, the run
 * ends after the text dump.
 */
package com.lordedex.massiv

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.fragment.CarsharingFragment
import com.lordedex.massiv.fragment.CarsharingMapFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/**
 * The program's start (README): the backend stand-in, the Application pointed at it
 * (BackendApplication), then MainActivity from the launcher intent, the device standing in the
 * stand-in's first market; prints what the first screen shows and the markers on its map.
 */
@RunWith(RobolectricTestRunner::class)
class StartProgram {
    @Test fun start() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // About five seconds of wall time. Each round idles 20 ms of looper time and sleeps 20 ms,
        // so at most about 125 fixes at 40.0, -75.0 are sent, each stamped with the current time.
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.0; longitude = -75.0; time = System.currentTimeMillis() })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        println("== ${activity.javaClass.simpleName} (${app.javaClass.simpleName}) against ${BackendApplication.backend.baseUrl()}")
        show(activity.window.decorView, 0)
        val home = activity.supportFragmentManager.findFragmentByTag(CarsharingFragment.TAG) ?: return
        val mapFragment = home.childFragmentManager.findFragmentByTag(CarsharingMapFragment.TAG) ?: return
        val supportMap = mapFragment.childFragmentManager.fragments.filterIsInstance<SupportMapFragment>().firstOrNull() ?: return
        var map: GoogleMap? = null
        // The callback only fires once the main looper runs, hence the idle below. If it never
        // fires, map stays null, the camera prints as null and the marker list is empty.
        supportMap.getMapAsync { map = it }
        ShadowLooper.idleMainLooper()
        println("  map at ${map?.cameraPosition}, markers:")
        map?.markers.orEmpty().filter { it.isVisible }.forEach { println("    ${it.title ?: it.tag} at ${it.position}") }
    }

    /** The texts each list has shown: an endless carousel repeats its items, which print once. */
    private val listed = HashMap<View, MutableSet<String>>()

    /**
     * Depth-first walk that skips any view that is not shown, together with its whole subtree. A
     * Toolbar prints its title and its children are not visited; a TextView prints only non-blank
     * text. Deduplication applies only when the view's direct parent is the RecyclerView: a
     * carousel item "A" met a second time is skipped along with its children, while texts nested
     * deeper inside an item are printed every time.
     */
    private fun show(view: View, depth: Int) {
        if (!view.isShown) return
        val text = when (view) {
            is Toolbar -> "toolbar: ${view.title ?: ""}"
            is TextView -> view.text?.toString()?.takeIf { it.isNotBlank() }
            else -> null
        }
        val list = view.parent as? RecyclerView
        if (text != null && list != null && !listed.getOrPut(list) { HashSet() }.add(text)) return
        if (text != null) println("  $text")
        if (view is ViewGroup && view !is Toolbar) for (i in 0 until view.childCount) show(view.getChildAt(i), depth + 1)
    }
}
