/*
 * Runs a body lambda on a pool of worker threads shared by all instances, using AsyncTask. The
 * result goes to complete, or a thrown Exception wrapped in Error goes to catch, from
 * onPostExecute on the main thread. Work is submitted in the constructor, so each instance is one
 * request already under way, and cancel, isCancelled and isDone only read the stored task.
 */
package com.lordedex.api.impl.networking

import android.os.AsyncTask
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.internal.networking.AsyncRequest
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal class AsyncRequestImpl<T> : AsyncRequest<T> {
	
	companion object {
		private var workQueue: BlockingQueue<Runnable> = LinkedBlockingQueue<Runnable>()
		/**
		 * Core and maximum size are both five, so at most five bodies run at once and further
		 * requests wait in the unbounded queue. The one-hour keep-alive only affects threads above
		 * core size, which this pool never creates.
		 */
		private val singleThreadThreadPoolExecutor =
			ThreadPoolExecutor(5, 5, 1, TimeUnit.HOURS, workQueue)
		private val executor = singleThreadThreadPoolExecutor
	}

	private var asyncTask: AsyncTask<Void?, Void?, ResponseObject<T>>? = null
	
	constructor(
		`catch`: (Error) -> Unit,
		complete: (T) -> Unit,
		body: () -> T
	) {
		callAsync(`catch`, complete, body)
	}
	
	constructor(
		`catch`: (Error) -> Unit,
		completeWithUnit: () -> Unit,
		body: () -> T
	) {
		// Adapts a completion that takes no argument by discarding the body's result.
		callAsync(`catch`, { completeWithUnit() }, body)
	}
	
	private fun callAsync(
		`catch`: (Error) -> Unit,
		complete: (T) -> Unit,
		body: () -> T
	) {
		asyncTask = BackgroundWorkerAsyncTask(`catch`, complete, body)
		asyncTask?.executeOnExecutor(executor)
	}

	override fun cancel(mayInterruptIfRunning: Boolean) {
		asyncTask?.cancel(mayInterruptIfRunning)
	}

	override val isCancelled: Boolean get() = asyncTask?.isCancelled ?: false

	/**
	 * Turns true only after AsyncTask has finished delivering, not as soon as the body returns.
	 */
	override val isDone: Boolean get() = asyncTask?.status == AsyncTask.Status.FINISHED

	private interface ResponseObject<T>
	
	private class ResponseObjectForError<T>(
		val throwable: Throwable
	) : ResponseObject<T>
	
	private class ResponseObjectForCompletion<T>(
		val model: T
	) : ResponseObject<T>
	
	private class BackgroundWorkerAsyncTask<T>(
		private val `catch`: (Error) -> Unit,
		private val complete: (T) -> Unit,
		private val bodyFun: () -> T
	) : AsyncTask<Void?, Void?, ResponseObject<T>>() {
		
		override fun doInBackground(vararg params: Void?): ResponseObject<T>? {
			// A task cancelled before it starts returns null. AsyncTask then calls onCancelled
			// instead of onPostExecute, so null never reaches the code below.
			return if (this.isCancelled) null else try {
				ResponseObjectForCompletion(bodyFun())
			} catch (e: Exception) {
				// The exception is returned as a value so that it is reported on the main thread
				// rather than thrown on the worker.
				ResponseObjectForError(e)
			}

		}
		
		override fun onPostExecute(responseObject: ResponseObject<T>) {
			super.onPostExecute(responseObject)
			// Cancelling after the body has finished still suppresses both complete and catch.
			if (!isCancelled) {
				when (responseObject) {
					is ResponseObjectForCompletion<T> -> complete(responseObject.model as T)
					is ResponseObjectForError<*> -> `catch`(Error(responseObject.throwable))
				}
			}
		}
	}
}
