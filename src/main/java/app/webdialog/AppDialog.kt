package app.webdialog

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * A dialog in the given theme that, when timeout and action are given, runs the action once it
 * has been shown for timeout milliseconds.
 */
class AppDialog(
    context: Context,
    themeResId: Int,
    private val timeout: Long?,
    private val action: (() -> Unit)?
) : Dialog(context, themeResId) {

    private val handler = Handler(Looper.getMainLooper())
    private val timeoutTask = Runnable { action?.invoke() }

    override fun onStart() {
        super.onStart()
        if (timeout != null && action != null) {
            handler.postDelayed(timeoutTask, timeout)
        }
    }

    override fun onStop() {
        handler.removeCallbacks(timeoutTask)
        super.onStop()
    }
}
