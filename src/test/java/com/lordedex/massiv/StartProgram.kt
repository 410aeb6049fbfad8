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

/** The program's start (README): the Application, then MainActivity from the launcher intent; prints what the first screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartProgram {
    @Test fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        println("== ${activity.javaClass.simpleName} (${app.javaClass.simpleName})")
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
