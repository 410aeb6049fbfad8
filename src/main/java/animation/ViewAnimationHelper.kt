package animation

import android.animation.LayoutTransition
import android.view.View
import android.view.ViewGroup

object ViewAnimationHelper {
    /** Animates the size and visibility changes of [group]'s children from here on. */
    @JvmStatic
    fun animateChanges(group: ViewGroup) {
        group.layoutTransition = (group.layoutTransition ?: LayoutTransition()).apply {
            enableTransitionType(LayoutTransition.CHANGING)
        }
    }

    /** Shows [view], fading it in. */
    @JvmStatic
    fun fadeIn(view: View) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).start()
    }

    /** Fades [view] out over [duration] milliseconds, then hides it. */
    @JvmStatic
    fun fadeOut(view: View, duration: Int) {
        view.animate().alpha(0f).setDuration(duration.toLong()).withEndAction {
            view.visibility = View.GONE
            view.alpha = 1f
        }.start()
    }

    /** Folds [view] away. */
    @JvmStatic
    fun collapse(view: View) {
        view.visibility = View.GONE
    }

    /** Unfolds [view]. */
    @JvmStatic
    fun expand(view: View) {
        view.visibility = View.VISIBLE
    }
}
