package com.lordedex.massiv.view

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.lordedex.api.impl.enums.ParkedLocationFeedback
import com.lordedex.api.interfaces.Lordedex

/**
 * A button that lets one click through per debounce interval and reports its analytics event
 * (set with [setAnalytic]) when a click gets through.
 */
open class DebouncingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    private var analytic: String? = null
    private var lastClickTime = 0L
    private val analyticData = LinkedHashMap<String, String>()

    /** Where the customer said the vehicle is parked, chosen on the sheet that holds this button. */
    var locationFeedbackValue: ParkedLocationFeedback? = null

    /** Values sent with this button's analytics event. */
    fun addLong(key: String, value: Long?) {
        analyticData[key] = value?.toString() ?: ""
    }

    fun addString(key: String, value: String?) {
        analyticData[key] = value ?: ""
    }

    fun setAnalytic(analytic: String?) {
        this.analytic = analytic
    }

    override fun performClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < DEBOUNCE_INTERVAL_MS) {
            return false
        }
        lastClickTime = now
        analytic?.let { if (analyticData.isEmpty()) Lordedex.sendAnalytics(it) else Lordedex.sendAnalytics(it, it, analyticData) }
        return super.performClick()
    }

    /** Reports this button's analytics event with one key and value. */
    fun reportClick(key: String, value: String?) {
        val event = analytic ?: return
        Lordedex.sendAnalytics(event, event, mapOf(key to (value ?: "")))
    }

    fun setEnabledWithAlpha(enabled: Boolean) {
        isEnabled = enabled
        alpha = if (enabled) ENABLED_ALPHA else DISABLED_ALPHA
    }

    companion object {
        const val DEBOUNCE_INTERVAL_MS = 1000L
        const val ENABLED_ALPHA = 1f
        const val DISABLED_ALPHA = 0.5f
    }
}
