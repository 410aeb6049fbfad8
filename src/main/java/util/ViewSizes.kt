package util

import android.view.View
import app.config.ViewScrollUtils

/** Runs [block] with this view's width and height once it has been laid out. */
fun View.onSizeReady(block: (Int, Int) -> Unit) = ViewScrollUtils.onSizeReady(this, block)
