package error

import com.lordedex.api.interfaces.Error
import java.lang.ref.WeakReference

/** Hands an error reported anywhere in the app to the screen registered last, which shows it. */
object ErrorHelper {

    interface Listener {
        fun showError(error: Error?)
    }

    private var listener: WeakReference<Listener>? = null

    @JvmStatic
    fun register(listener: Listener) {
        this.listener = WeakReference(listener)
    }

    @JvmStatic
    fun unregister(listener: Listener) {
        if (this.listener?.get() === listener) this.listener = null
    }

    @JvmStatic
    fun showError(error: Error) {
        listener?.get()?.showError(error)
    }
}
