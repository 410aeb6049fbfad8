package util

import android.os.Handler
import android.os.Looper
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** Moves a bottom sheet between its states, now or after a delay. */
object BottomSheetUtils {

    fun hide(behavior: BottomSheetBehavior<*>) {
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    fun expand(behavior: BottomSheetBehavior<*>) {
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /** The sheet starts collapsed and goes straight from expanded to collapsed. */
    fun setup(behavior: BottomSheetBehavior<*>) {
        behavior.skipCollapsed = false
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /** Shows the (hidden) sheet collapsed after [delayMillis]. */
    fun showDelayed(behavior: BottomSheetBehavior<*>, delayMillis: Int) {
        Handler(Looper.getMainLooper()).postDelayed({ behavior.state = BottomSheetBehavior.STATE_COLLAPSED }, delayMillis.toLong())
    }
}

fun BottomSheetBehavior<*>.expandDelayed(delayMillis: Long) {
    Handler(Looper.getMainLooper()).postDelayed({ state = BottomSheetBehavior.STATE_EXPANDED }, delayMillis)
}

fun BottomSheetBehavior<*>.collapseDelayed(delayMillis: Long) {
    Handler(Looper.getMainLooper()).postDelayed({ state = BottomSheetBehavior.STATE_COLLAPSED }, delayMillis)
}
