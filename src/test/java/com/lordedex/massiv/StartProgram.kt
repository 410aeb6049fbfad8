package com.lordedex.massiv

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lordedex.massiv.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * The program's start (README): the backend stand-in, the Application pointed at it
 * (BackendApplication), then MainActivity from the launcher intent; prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartProgram {
    @Test fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val end = System.currentTimeMillis() + 3_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        println("== ${activity.javaClass.simpleName} (${app.javaClass.simpleName}) against ${BackendApplication.backend.baseUrl()}")
        show(activity.window.decorView, 0)
    }

    private fun show(view: View, depth: Int) {
        if (!view.isShown) return
        val text = when (view) {
            is Toolbar -> "toolbar: ${view.title ?: ""}"
            is TextView -> view.text?.toString()?.takeIf { it.isNotBlank() }
            else -> null
        }
        if (text != null) println("  $text")
        if (view is ViewGroup && view !is Toolbar) for (i in 0 until view.childCount) show(view.getChildAt(i), depth + 1)
    }
}
