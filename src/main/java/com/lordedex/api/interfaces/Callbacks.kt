package com.lordedex.api.interfaces

/** Receives a value, typically an [Error]. */
typealias Callback<T> = (T) -> Unit

/** Receives a value and returns R. */
typealias Callback1<T, R> = (T) -> R

/** Takes nothing and returns R. */
typealias Action<R> = () -> R
