/*
 * Shows long toasts. Every overload ends in the String version of show, which shows nothing when
 * the context is null or the message is null or empty. Resource ids pass through showResource
 * first.
 */
package app.config

import android.content.Context
import android.widget.Toast

/** Short messages shown over the current screen. */
object Toaster {

    @JvmStatic
    fun show(context: Context?, message: String?) {
        if (context != null && !message.isNullOrEmpty()) Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    @JvmStatic
    fun show(context: Context?, messageRes: Int) = showResource(context, messageRes)

    /**
     * A null context gives a null message here, so show drops it.
     */
    @JvmStatic
    fun showResource(context: Context?, messageRes: Int) = show(context, context?.getString(messageRes))

    @JvmStatic
    fun showToast(context: Context?, message: String?) = show(context, message)

    @JvmStatic
    fun showToast(context: Context?, messageRes: Int) = showResource(context, messageRes)
}
