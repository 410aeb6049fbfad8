package app.config

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils

/**
 * Swaps two views in place with a slide: forward moves from the first view to the second, back
 * from the second to the first.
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
}
