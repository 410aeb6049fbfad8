package keyless.device

/**
 * Convenience class to run callback operations
 */
internal class CallbackRunnable(private val block: () -> Unit) : Runnable {
    override fun run() {
        // Runs on the calling thread; exceptions from block propagate to the caller.
        block()
    }
}
