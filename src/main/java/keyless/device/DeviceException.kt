package keyless.device

/**
 * Base class of exceptions thrown by device operations.
 *
 * @param message The message explaining the exception.
 * @param cause The Exception cause, if the exception was previously thrown.
 */
open class DeviceException(message: String? = null, cause: Exception? = null) : RuntimeException(message, cause)
