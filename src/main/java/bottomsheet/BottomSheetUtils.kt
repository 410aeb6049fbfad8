package bottomsheet

import android.os.Handler
import android.os.Looper
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The home screen's sheet: hidden until its content is ready, then shown after a short delay, so
 * a new content slides in rather than replacing the old one in view.
 */
object BottomSheetUtils {

    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun attach(behavior: BottomSheetBehavior<*>) {
        behavior.isHideable = true
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /** Drops a show that is still waiting and hides the sheet. */
    @JvmStatic
    fun cancelPending(behavior: BottomSheetBehavior<*>) {
        handler.removeCallbacksAndMessages(behavior)
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    @JvmStatic
    fun showDelayed(behavior: BottomSheetBehavior<*>, delayMillis: Int) {
        handler.removeCallbacksAndMessages(behavior)
        handler.postAtTime({ behavior.state = BottomSheetBehavior.STATE_COLLAPSED },
            behavior, android.os.SystemClock.uptimeMillis() + delayMillis)
    }
}
