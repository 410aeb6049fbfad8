package app.config

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils

/**
 * Swaps two views in place with a slide: forward moves from the first view to the second, back
 * from the second to the first. Single views fade in or out.
 */
object FragmentTransitions {

    fun transitionForward(context: Context, from: View, to: View) {
        swap(context, from, to, android.R.anim.slide_out_right, android.R.anim.slide_in_left)
    }

    fun transitionBack(context: Context, from: View, to: View) {
        swap(context, to, from, android.R.anim.slide_out_right, android.R.anim.slide_in_left)
    }

    private fun swap(context: Context, hidden: View, shown: View, outAnim: Int, inAnim: Int) {
        hidden.startAnimation(AnimationUtils.loadAnimation(context, outAnim))
        hidden.visibility = View.GONE
        shown.visibility = View.VISIBLE
        shown.startAnimation(AnimationUtils.loadAnimation(context, inAnim))
    }

    /** Shows [view], fading it in when there is a context. */
    fun show(context: Context?, view: View) {
        view.visibility = View.VISIBLE
        if (context != null) view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in))
    }

    /** Fades [view] out when there is a context, and hides it. */
    fun hide(context: Context?, view: View) {
        if (context != null) view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out))
        view.visibility = View.GONE
    }

    /** Fades [view] in where it stands. */
    fun animateIn(context: Context?, view: View) {
        if (context != null) view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in))
    }
}
