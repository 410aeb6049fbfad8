package location

import android.os.Handler
import android.os.Looper

/** Ticks once a second on the main thread while started, handing the listener the time of the tick. */
class LocationUpdater(private val listener: Listener) {

    fun interface Listener {
        fun onTick(time: Long)
    }

    private val handler = Handler(Looper.getMainLooper())
    var isRunning = false
        private set

    private val tick = object : Runnable {
        override fun run() {
            listener.onTick(System.currentTimeMillis())
            handler.postDelayed(this, INTERVAL_MS)
        }
    }

    fun start() {
        if (isRunning) return
        isRunning = true
        handler.post(tick)
    }

    fun stop() {
        isRunning = false
        handler.removeCallbacks(tick)
    }

    companion object {
        private const val INTERVAL_MS = 1000L
    }
}
