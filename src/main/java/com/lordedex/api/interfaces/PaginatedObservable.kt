package com.lordedex.api.interfaces

/**
 * A paged list: next() fetches the following page, all() every remaining page, allSync() the same
 * on the calling thread.
 */
interface PaginatedObservable<T> : Observable {
    val hasNext: Boolean
    fun next()
    fun all()
    fun allSync(): List<T>
}
