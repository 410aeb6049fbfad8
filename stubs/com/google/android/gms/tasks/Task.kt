// Stand-in for com.google.android.gms.tasks.Task (Play services tasks, not served by a registry
// here): the result of an asynchronous call; complete listeners run on the main thread once the
// task has finished, at once if it already has.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

class Task<TResult> {
    private val listeners = mutableListOf<OnCompleteListener<TResult>>()
    private var complete = false
    private var resultValue: TResult? = null
    private var failure: Exception? = null

    val isSuccessful: Boolean
        get() = synchronized(this) { complete && failure == null }

    val exception: Exception?
        get() = synchronized(this) { failure }

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
        val runNow = synchronized(this) {
            if (!complete) listeners.add(listener)
            complete
        }
        if (runNow) post { listener.onComplete(this) }
        return this
    }

    /** Runs the listener with the result once the task has finished without failure. */
    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>): Task<TResult> =
        addOnCompleteListener { task ->
            @Suppress("UNCHECKED_CAST")
            if (task.isSuccessful) listener.onSuccess(synchronized(task) { task.resultValue } as TResult)
        }

    /** Runs the listener with the failure once the task has failed. */
    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> =
        addOnCompleteListener { task -> task.exception?.let { listener.onFailure(it) } }

    /** Completes the task with a result (called by the SDK that made the task). */
    fun setResult(value: TResult?) = finish(value, null)

    /** Completes the task with a failure (called by the SDK that made the task). */
    fun setException(e: Exception) = finish(null, e)

    private fun finish(value: TResult?, e: Exception?) {
        val toCall = synchronized(this) {
            check(!complete) { "Task is already complete" }
            complete = true
            resultValue = value
            failure = e
            listeners.toList().also { listeners.clear() }
        }
        post { toCall.forEach { it.onComplete(this) } }
    }

    private fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}
