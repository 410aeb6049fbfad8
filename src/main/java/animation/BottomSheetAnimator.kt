package animation

import android.view.View

/** Slides a bottom sheet out of sight and back. */
class BottomSheetAnimator(private val sheet: View) {

    fun show() {
        sheet.animate().cancel()
        sheet.visibility = View.VISIBLE
        sheet.animate().translationY(0f).start()
    }

    fun hide() {
        sheet.animate().cancel()
        sheet.animate().translationY(sheet.height.toFloat()).withEndAction { sheet.visibility = View.GONE }.start()
    }

    /** Stops a slide under way where it is. */
    fun cancel() {
        sheet.animate().cancel()
    }
}
