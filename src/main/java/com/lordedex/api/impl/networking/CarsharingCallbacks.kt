package com.lordedex.api.impl.networking

/**
 * Function types of the Carsharing facade's callbacks: Callback<Error> receives a failure,
 * Callback1<T, R> receives a result, Action<R> is called without one.
 */
typealias Callback<T> = (T) -> Unit

typealias Callback1<T, R> = (T) -> R

typealias Action<R> = () -> R
