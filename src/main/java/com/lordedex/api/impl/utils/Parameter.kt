/*
 * Throws NullParameterException for a null argument. The message names a method read from a fixed
 * depth of the current thread's stack trace.
 */
package com.lordedex.api.impl.utils

object Parameter {

    @Throws(NullParameterException::class)
    fun <T> requiresNonNull(obj: T?) {
        if (obj == null) {
            throw NullParameterException(String.format("Null value parameter in method %s. " +
                    "Method call aborted", getMethodName()))
        }
    }

    private fun getMethodName(): String = Thread.currentThread().stackTrace[4].methodName
}
