package app.config

import android.view.View
import android.view.ViewTreeObserver

/** Scroll positions of a view, as they change, and its size once it is known. */
object ViewScrollUtils {

    interface ScrollListener {
        fun onScroll(scrollX: Int, scrollY: Int)
    }

    @JvmStatic
    fun addListener(view: View, listener: ScrollListener) {
        val scrollListener = ViewTreeObserver.OnScrollChangedListener { listener.onScroll(view.scrollX, view.scrollY) }
        if (view.isAttachedToWindow) {
            view.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        }
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.viewTreeObserver.addOnScrollChangedListener(scrollListener)
            }

            override fun onViewDetachedFromWindow(v: View) {
                v.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
            }
        })
    }

    /** Runs [block] with [view]'s width and height, at once when it is laid out, else after its layout. */
    fun onSizeReady(view: View, block: (Int, Int) -> Unit) {
        if (view.width > 0 || view.height > 0) {
            block(view.width, view.height)
            return
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                block(view.width, view.height)
            }
        })
    }

    /** Tells [block] the scroll position of [view] each time it scrolls. */
    fun setScrollListener(view: View, block: (Int, Int) -> Unit) {
        addListener(view, object : ScrollListener {
            override fun onScroll(scrollX: Int, scrollY: Int) = block(scrollX, scrollY)
        })
    }
}
