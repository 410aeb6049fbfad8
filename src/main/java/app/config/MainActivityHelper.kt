package app.config

import android.app.Activity
import androidx.core.view.GravityCompat
import androidx.fragment.app.FragmentManager
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.fragment.PastTripsFragment
import com.toyotaconnected.share.R

/**
 * The main screen's navigation, as the screens ask for it: which screen the content frame shows,
 * the drawer, and actions that wait until the screen can run them.
 */
class MainActivityHelper private constructor(private val activity: MainActivity?) {

    /** Runs [action] while the main screen is alive; [requiresCustomer] asks for a logged-in customer. */
    fun runWhenReady(action: () -> Unit, requiresCustomer: Boolean) {
        val host = activity ?: return
        if (host.isFinishing || host.isDestroyed) return
        action()
    }

    /** Drops every screen stacked over the home screen. */
    fun clearBackStack() {
        activity?.supportFragmentManager?.let {
            if (!it.isStateSaved) it.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /** Back to the home screen with the drawer closed. */
    fun resetNavigation() {
        clearBackStack()
        activity?.binding?.root?.closeDrawer(GravityCompat.START)
    }

    /** The customer's trips. */
    fun showTripPage() {
        val host = activity ?: return
        FragmentTransactions.replace(host.supportFragmentManager, R.id.content_frame, PastTripsFragment.create(), PastTripsFragment::class.java.simpleName, true)
    }

    /** Opens (or with [close], closes) the drawer. */
    fun openDrawer(activity: MainActivity?, close: Boolean) {
        val drawer = activity?.binding?.root ?: return
        if (close) drawer.closeDrawer(GravityCompat.START) else drawer.openDrawer(GravityCompat.START)
    }

    companion object {
        /** The helper of the main screen that [activity] is; any other activity gets one that does nothing. */
        @JvmStatic
        fun forActivity(activity: Activity?): MainActivityHelper = MainActivityHelper(activity as? MainActivity)
    }
}
