/*
 * Button that drops a click arriving too soon after the last accepted one and fades itself while
 * disabled, using the interval and alpha values kept on DebouncingButton.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton

/** The Material form of [DebouncingButton]: one click per debounce interval, dimmed when disabled. */
open class MaterialDebouncingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.materialButtonStyle
) : MaterialButton(context, attrs, defStyleAttr) {

    /**
     * Starts at 0, so the first click passes once the device has been up longer than the interval.
     */
    private var lastClickTime = 0L

    override fun performClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // A rejected click does not move lastClickTime, so the window always counts from the last
        // accepted click.
        if (now - lastClickTime < DebouncingButton.DEBOUNCE_INTERVAL_MS) {
            return false
        }
        lastClickTime = now
        return super.performClick()
    }

    fun setEnabledWithAlpha(enabled: Boolean) {
        isEnabled = enabled
        // Enabled state and alpha always change together.
        alpha = if (enabled) DebouncingButton.ENABLED_ALPHA else DebouncingButton.DISABLED_ALPHA
    }
}
