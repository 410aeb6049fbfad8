/*
 * Loads a paginated collection through nextCall and sends result lists to update and errors to
 * catch. next() moves one shared 1-based page cursor and keeps the objectCount the server reports.
 * all() and allSync() walk every page with their own local counters, so they leave the next()
 * cursor untouched. dispose() sets a flag that all three check, and it also makes hasNext false.
 */
package com.lordedex.api.impl

import com.lordedex.api.impl.responses.Paginated
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactoryImpl
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.PaginatedObservable
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.SdkException

internal open class PaginatedObservableImpl<T>(private val pageSize: Long, private val nextCall: (Long) -> Paginated<T>,
                                               private val `catch`: (Error) -> Unit,
                                               private val update: (List<T>) -> Unit,
                                               private val asyncRequestFactory: CreateAsyncRequestFactory =
                                                       CreateAsyncRequestFactoryImpl()) :
        PaginatedObservable<T> {
  override val hasNext: Boolean
    get() = hasNextPage(pageNumber, objectCount)
  /**
   * The number of the last page requested by next(); 0 means no page has been requested yet.
   */
  private var pageNumber: Long = 0
  /**
   * Null until a response from next() arrives; after that it holds the total item count from the
   * server.
   */
  private var objectCount: Long? = null
  private var isDisposed = false

  // The first page is always requested; after that, only while earlier pages cover fewer than objectCount items.
  fun hasNextPage(pageNumber: Long, objectCount: Long?): Boolean {
    if (isDisposed) return false
    // For pageSize 100 and objectCount 250, pages 1, 2 and 3 are fetched, and then 3*100 < 250 is
    // false. If objectCount is 0, the loop stops after page 1.
    return (objectCount == null && pageNumber == 0L || objectCount != null && pageNumber * pageSize < objectCount)
  }

  override fun dispose() {
    isDisposed = true
  }

  private fun collectAllResults(allResults: MutableList<T>) {
    var page: Long = 0
    var objCount: Long? = null
    while (hasNextPage(page, objCount)) {
      // Checked before each page request, so a dispose stops the walk between pages.
      if (isDisposed) throw Error(SdkException(SdkErrorCode.DISPOSE_WHILE_ALL_CALL))
      page += 1
      val paginated = nextCall.invoke(page)
      objCount = paginated.objectCount
      allResults.addAll(paginated.results)
    }
    // Checked again after the loop, so a dispose during the last request throws instead of
    // returning the results.
    if (isDisposed) throw Error(SdkException(SdkErrorCode.DISPOSE_WHILE_ALL_CALL))
  }

  override fun all() {
    val allResults = ArrayList<T>()

    if (isDisposed) {
      `catch`.invoke(Error(SdkException(SdkErrorCode.DISPOSE_WHILE_ALL_CALL)))
      return
    }

    // The whole page walk runs inside the async block, and its combined list goes to update in a
    // single call.
    asyncRequestFactory.createAsyncRequest(`catch`, update, {
      collectAllResults(allResults)
      allResults
    })
  }

  override fun allSync(): List<T> {
    val allResults = ArrayList<T>()
    if (isDisposed) {
      `catch`.invoke(Error(SdkException(SdkErrorCode.DISPOSE_WHILE_ALL_CALL)))
      return allResults
    }
    // Runs on the caller's thread, and an Error thrown here on disposal reaches the caller.
    collectAllResults(allResults)
    return allResults
  }

  override fun next() {
    if (isDisposed) {
      `catch`.invoke(Error(SdkException(SdkErrorCode.NEXT_CALLED_AFTER_DISPOSED)))
      return
    }

    if (hasNextPage(pageNumber, objectCount)) {
      pageNumber += 1
      // The page number is copied so the async block requests this page even if another next()
      // increments pageNumber first.
      val requestedPage = pageNumber
      asyncRequestFactory.createAsyncRequest(`catch`, update, {
        val paginated = nextCall.invoke(requestedPage)
        // objectCount is written only when the response arrives. Until then, a second next() sees
        // pageNumber 1 with a null count, and hasNextPage returns false.
        objectCount = paginated.objectCount
        paginated.results
      })
    } else {
      // When no page remains, update still gets a call, with an empty list.
      update.invoke(emptyList())
    }
  }
}
