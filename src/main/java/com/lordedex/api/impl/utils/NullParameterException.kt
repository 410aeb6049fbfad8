/*
 * An exception carrying only a message, thrown by Parameter.requiresNonNull when it receives null.
 */
package com.lordedex.api.impl.utils

class NullParameterException(message: String): Exception(message)
