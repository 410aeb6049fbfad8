/*
 * Provides DSL entry points that create a builder, set its scope, run the caller's configuration
 * block and return the launched Request. The block is expected to set action, catch and complete;
 * reading an unset one throws UninitializedPropertyAccessException at the point it is reached.
 */
package com.lordedex.api.utils

import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Request

import kotlinx.coroutines.CoroutineScope

/**
 * These setters simply assign the builder's fields, so calling one twice keeps the last lambda.
 */
internal fun <T : Any> RequestBuilder<T>.action(action: suspend () -> T) {
    this.action = action
}

/**
 * catch is a Kotlin keyword, hence the backticks.
 */
internal fun <T : Any> RequestBuilder<T>.`catch`(`catch`: (Error) -> Unit) {
    this.`catch` = `catch`
}

internal fun <T : Any> RequestBuilder<T>.complete(complete: (T) -> Unit) {
    this.complete = complete
}

internal fun makeEmptyRequest(coroutineScope: CoroutineScope, makeRequest: RequestBuilderEmpty.() -> Unit): Request {
    val builder = RequestBuilderEmpty()
    builder.coroutineScope = coroutineScope
    // The block runs after the scope is assigned, and build follows at once, so the coroutine is
    // already launched when this returns.
    makeRequest(builder)
    return builder.build()
}

/**
 * T is bounded by Any because RequestBuilder requires a non-null result type.
 */
internal fun <T : Any> makeRequest(coroutineScope: CoroutineScope, makeRequest: RequestBuilder<T>.() -> Unit): Request {
    val builder = RequestBuilder<T>()
    builder.coroutineScope = coroutineScope
    makeRequest(builder)
    return builder.build()
}

internal fun RequestBuilderEmpty.action(action: suspend () -> Unit) {
    this.action = action
}

internal fun RequestBuilderEmpty.`catch`(`catch`: (Error) -> Unit) {
    this.`catch` = `catch`
}

/**
 * Completion for the empty variant takes no result.
 */
internal fun RequestBuilderEmpty.complete(complete: () -> Unit) {
    this.complete = complete
}
