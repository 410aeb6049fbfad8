package com.lordedex.massiv.walk

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.fragment.AboutFragment
import com.lordedex.massiv.fragment.CarsharingFragment
import com.lordedex.massiv.fragment.LoginFragment
import com.lordedex.massiv.fragment.PasswordResetFragment
import com.lordedex.massiv.fragment.RegistrationFragment
import com.lordedex.massiv.home.launchInMarket
import com.lordedex.massiv.rental.find
import com.toyotaconnected.share.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * The screens a user reaches by touch from the start, on a phone of 360 by 740 dp: the home map's
 * selection sheet, the drawer, the log-in screen, its password reset, the sign-up's first step, the
 * log-in by the form and the account screen. On each, every text, every field and every control
 * that the code listens to is more than 0 px, lies on the screen (scrolled to, where it scrolls)
 * and takes a touch.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SmallPhoneWalkTest {

    @Test fun everyTextAndControlOnTheWayInShowsAndTakesATouch() {
        main = launchInMarket()
        val sheet = main.findViewById<View>(R.id.btn_reserve)
        idleUntil("the selection sheet") { shownOnScreen(sheet) }
        checkScreen(main.window.decorView, "home")

        openDrawerAndTouch("Log in")
        idleUntil("the log-in screen") { shown() is LoginFragment }
        checkScreen(main.window.decorView, "log-in")

        touch(main.findViewById(R.id.button_forgot_password))
        val reset = { (shown() as LoginFragment).childFragmentManager.findFragmentByTag(PasswordResetFragment.tag) as DialogFragment? }
        idleUntil("the password reset") { reset()?.dialog?.isShowing == true }
        checkScreen(reset()!!.dialog!!.window!!.decorView, "password reset")
        reset()!!.dismiss()

        touch(main.findViewById(R.id.registration_sign_up_instead_button))
        idleUntil("the sign-up's first step") { main.findViewById<View>(R.id.registration_sign_up_button)?.isShown == true }
        assertTrue(shown() is RegistrationFragment)
        checkScreen(main.window.decorView, "sign-up")

        openDrawerAndTouch("About")
        idleUntil("the about screen") { shown() is AboutFragment && find(main.window.decorView, "FAQ") != null }
        checkScreen(main.window.decorView, "about")

        openDrawerAndTouch("Log in")
        idleUntil("the log-in screen") { shown() is LoginFragment }
        main.findViewById<View>(R.id.et_email).findViewById<TextView>(R.id.edit_text).text = "ana@example.com"
        main.findViewById<View>(R.id.et_password).findViewById<TextView>(R.id.edit_text).text = "Secret123"
        touch(main.findViewById(R.id.registration_sign_in_button))
        idleUntil("the home, logged in") { Lordedex.getInstance().isCustomerLoggedIn() && shown() is CarsharingFragment }

        openDrawerAndTouch("Account")
        idleUntil("the account screen") { main.findViewById<View>(R.id.content_frame).let { find(it, "555") != null } }
        checkScreen(main.window.decorView, "account")
    }

    private lateinit var main: MainActivity

    /**
     * Runs the main looper, its clock moving on, until [done] holds (10 s at most). The screen is
     * drawn at each step, as a display does: the drawer slides as it is drawn.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) frame()
        assertTrue("timed out waiting for $what", done())
    }

    /** 50 ms of the clock, then the screen drawn. */
    private fun frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (::main.isInitialized) main.window.decorView.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
    }

    private fun shown() = main.supportFragmentManager.findFragmentById(R.id.content_frame)

    private fun openDrawerAndTouch(item: String) {
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        touch((0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton })
        val drawers = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        val drawer = main.findViewById<View>(R.id.navigation_main)
        idleUntil("the drawer") { drawers.isDrawerOpen(drawer) && find(drawer, item) != null }
        touch(find(drawer, item)!!)
        idleUntil("the drawer to close") { !drawers.isDrawerVisible(drawer) }
        repeat(10) { frame() } // the drawer's slide comes to rest
    }

    /** A finger taps the middle of [view] as it stands on the screen. */
    private fun touch(view: View) {
        assertTrue("${name(view)} takes a touch", takesTouch(view))
        val (x, y) = middle(view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the buttons' debounce
        val time = SystemClock.uptimeMillis()
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A finger put on the middle of [view] presses it (or the item it lies in), and nothing lying over it. */
    private fun takesTouch(view: View): Boolean {
        val control = generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable } ?: return false
        val (x, y) = middle(view)
        val time = SystemClock.uptimeMillis()
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 10L))
        val pressed = control.isPressed
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
        return pressed
    }

    private fun middle(view: View): Pair<Float, Float> {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        return at[0] + view.width / 2f to at[1] + view.height / 2f
    }

    private fun shownOnScreen(view: View): Boolean {
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        val screen = view.resources.displayMetrics
        return view.isShown && view.width > 0 && view.height > 0 && at[0] >= 0 && at[1] >= 0 &&
            at[0] + view.width <= screen.widthPixels && at[1] + view.height <= screen.heightPixels
    }

    /** Each text and listened-to control under [root]; one in a list only needs its size. */
    private fun checkScreen(root: View, screen: String) {
        repeat(40) { frame() }
        for (view in all(root).filter { it.isShown && (it.hasOnClickListeners() || it is EditText || (it is TextView && !it.text.isNullOrBlank())) }) {
            val what = "on the $screen screen, ${name(view)}"
            assertTrue("$what is 0 px", view.width > 0 && view.height > 0)
            if (inList(view)) continue
            view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("$what is off the screen", shownOnScreen(view))
            if (view.hasOnClickListeners() && view.isEnabled) assertTrue("$what takes no touch", takesTouch(view))
        }
    }

    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    private fun inList(view: View): Boolean = generateSequence(view.parent) { it.parent }.any { it is RecyclerView }

    private fun name(view: View): String = (if (view.id > 0) view.resources.getResourceEntryName(view.id) else view.javaClass.simpleName) +
        ((view as? TextView)?.text?.let { " \"$it\"" } ?: "")
}
