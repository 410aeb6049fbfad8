package app.config

import android.content.Context
import android.widget.Toast

/** Short messages over the current screen. */
object Toaster {

    @JvmStatic
    fun show(context: Context?, message: String?) {
        if (context == null || message.isNullOrEmpty()) return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun show(context: Context?, messageId: Int) {
        context?.let { show(it, it.getString(messageId)) }
    }
}
