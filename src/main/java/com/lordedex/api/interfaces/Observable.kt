package com.lordedex.api.interfaces

/**
 * A running subscription; dispose() stops its updates.
 */
interface Observable {
    fun dispose()
}
