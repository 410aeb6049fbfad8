/*
 * Both helpers run each block one after another on the calling thread and return after the last
 * one.
 */
package com.lordedex.api.impl.networking

fun <T> Collection<T>.applyParallelAndWait(itemExecutionBlock: (T) -> Unit) {
    forEach { item ->
        itemExecutionBlock(item)
    }
}

fun runParallelAndWait(vararg bodies: () -> Unit) {
    bodies.map { body ->
        body()
    }
}
