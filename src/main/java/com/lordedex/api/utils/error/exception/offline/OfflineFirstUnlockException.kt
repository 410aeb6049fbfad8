package com.lordedex.api.utils.error.exception.offline

/**
 * Raised when the first unlock of a rental is tried while offline.
 */
class OfflineFirstUnlockException(message: String) : OfflineModeException(message)
