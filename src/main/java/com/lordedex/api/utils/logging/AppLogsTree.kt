package com.lordedex.api.utils.logging

import timber.log.Timber

/**
 * Writes every log line to the platform log, tagged with the calling class.
 */
class AppLogsTree : Timber.DebugTree()
