/*
 * Runs closures on a dedicated background thread. The HandlerThread is started in init before its
 * looper backs the Handler, and post schedules each closure after delay milliseconds.
 */
package com.lordedex.api.impl.utils

import android.os.Handler
import android.os.HandlerThread

internal class BackgroundHandler(threadName: String) {
    private var handler: Handler
    private val handlerThread: HandlerThread = HandlerThread(threadName)

    init {
        this.handlerThread.start()
        this.handler = Handler(this.handlerThread.looper)
    }

    fun post(delay: Long, closure: () -> Unit) {
        this.handler.postDelayed({ closure() }, delay)
    }

}
