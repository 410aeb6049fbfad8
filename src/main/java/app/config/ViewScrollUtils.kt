package app.config

import android.view.View

/** Scroll positions of a view, as they change. */
object ViewScrollUtils {

    interface ScrollListener {
        fun onScroll(scrollX: Int, scrollY: Int)
    }

    @JvmStatic
    fun addListener(view: View, listener: ScrollListener) {
        view.viewTreeObserver.addOnScrollChangedListener { listener.onScroll(view.scrollX, view.scrollY) }
    }
}
