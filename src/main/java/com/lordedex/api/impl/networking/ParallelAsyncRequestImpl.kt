/*
 * Runs a blocking body on the shared AsyncTask thread pool and delivers its outcome on the main
 * thread. A result goes to complete, while a ServerException, SdkException or IOException is
 * wrapped in Error and goes to catch. The task starts as soon as the object is constructed, so
 * cancel can only interrupt the running body or suppress delivery. ResponseObject records which of
 * the two outcomes the background step produced.
 */
package com.lordedex.api.impl.networking

import android.os.AsyncTask
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.internal.networking.AsyncRequest
import com.lordedex.api.utils.error.exception.SdkException
import com.lordedex.api.utils.error.exception.ServerException
import java.io.IOException
import java.util.concurrent.Executor

internal class ParallelAsyncRequestImpl<T> : AsyncRequest<T> {

    private var asyncTask: AsyncTask<Void, Void, ResponseObject<T>>? = null

    /**
     * Adapts a callback that takes no value to the value-taking constructor, discarding the body's
     * result.
     */
    constructor(`catch`: ((Error) -> Unit), completeWithUnit: (() -> Unit), body: (() -> T)) :
            this(`catch`, { _: T -> completeWithUnit() }, body)

    constructor(`catch`: ((Error) -> Unit), complete: ((T) -> Unit), body: (() -> T)) {
        callAsync(`catch`, complete, body)
    }

    private fun callAsync(`catch`: ((Error) -> Unit), complete: ((T) -> Unit), bodyFun: (() -> T)) {
        asyncTask = object : AsyncTask<Void, Void, ResponseObject<T>>() {
            override fun doInBackground(vararg params: Void?): ResponseObject<T>? {
                // A task cancelled before it starts returns null without running the body.
                if (isCancelled) return null
                return try {
                    ResponseObjectForCompletion(bodyFun())
                } catch (t: ServerException) {
                    ResponseObjectForError(t)
                } catch (t: SdkException) {
                    ResponseObjectForError(t)
                } catch (t: IOException) {
                    ResponseObjectForError(t)
                }
            }

            @SuppressWarnings("unchecked")
            override fun onPostExecute(responseObject: ResponseObject<T>) {
                super.onPostExecute(responseObject)
                if (isCancelled) {
                    return
                }
                when (responseObject) {
                    is ResponseObjectForCompletion -> complete((responseObject as ResponseObjectForCompletion).model)
                    is ResponseObjectForError -> `catch`(Error((responseObject as ResponseObjectForError).throwable))
                }
            }
        }
        // THREAD_POOL_EXECUTOR lets several requests run in parallel, whereas AsyncTask's default
        // executor runs them one at a time.
        asyncTask?.executeOnExecutor(executor)
    }

    override fun cancel(mayInterruptIfRunning: Boolean) {
        asyncTask?.cancel(mayInterruptIfRunning)
    }

    override val isCancelled: Boolean get() = asyncTask?.isCancelled ?: false

    /**
     * Becomes true only when the task reaches FINISHED, which happens after onPostExecute or
     * onCancelled has run.
     */
    override val isDone: Boolean get() = asyncTask?.status == AsyncTask.Status.FINISHED

    private interface ResponseObject<T>

    private inner class ResponseObjectForError(val throwable: Throwable) : ResponseObject<T>

    private inner class ResponseObjectForCompletion(val model: T) : ResponseObject<T>

    companion object {

        private val executor: Executor = AsyncTask.THREAD_POOL_EXECUTOR
    }

}
