// Stand-in for the camera library fotoapparat (io.fotoapparat, not served here): a result the
// camera still works on. Its steps run one after the other on a worker thread; the last value
// is handed to the main thread (null when a step failed).
package io.fotoapparat.result

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

class PendingResult<T> internal constructor(private val work: () -> T?) {

    /** A result that is [transformer] applied to this one. */
    fun <R> transform(transformer: (T) -> R): PendingResult<R> = PendingResult { work()?.let(transformer) }

    /** Runs the steps and hands the value to [callback] on the main thread. */
    fun whenAvailable(callback: (T?) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        worker.execute {
            val value = try {
                work()
            } catch (e: Exception) {
                null
            }
            main.post { callback(value) }
        }
    }

    private companion object {
        val worker = Executors.newSingleThreadExecutor()
    }
}
