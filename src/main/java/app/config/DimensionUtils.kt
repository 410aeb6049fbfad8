package app.config

import android.content.Context
import android.util.TypedValue

/** Sizes in pixels for the current screen. */
object DimensionUtils {

    /** The dimension resource [dimenRes] in whole pixels. */
    @JvmStatic
    fun dimenToPixels(dimenRes: Int, context: Context): Int = context.resources.getDimensionPixelSize(dimenRes)

    /** [dp] density-independent pixels in whole pixels. */
    @JvmStatic
    fun dpToPx(dp: Int, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
}
