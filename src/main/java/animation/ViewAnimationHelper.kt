package animation

import android.animation.LayoutTransition
import android.view.ViewGroup

object ViewAnimationHelper {
    /** Animates the size and visibility changes of [group]'s children from here on. */
    @JvmStatic
    fun animateChanges(group: ViewGroup) {
        group.layoutTransition = (group.layoutTransition ?: LayoutTransition()).apply {
            enableTransitionType(LayoutTransition.CHANGING)
        }
    }
}
