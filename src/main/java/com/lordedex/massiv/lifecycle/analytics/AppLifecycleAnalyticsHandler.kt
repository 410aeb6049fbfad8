/*
 * Forwards app lifecycle transitions to analytics: as a LifecycleObserver, each annotated method
 * runs on its matching Lifecycle event, logs it and passes it on. Create, start and stop each
 * track an analytics event, and start and stop also notify the analytics manager, while pause and
 * resume go only to AnalyticsHelper. The one shared instance comes from getOrCreate, which keeps
 * the manager from its first call and ignores the argument on later calls.
 */
package com.lordedex.massiv.lifecycle.analytics

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import app.config.AnalyticsHelper
import app.config.Logger

import analytics.AnalyticsEvents
import analytics.MassivAnalyticsManager

class AppLifecycleAnalyticsHandler private constructor(private val analyticsManager: MassivAnalyticsManager?) :
    LifecycleObserver {

    companion object {

        /**
         * Volatile so that the unlocked first read in getOrCreate sees an instance that another
         * thread has fully published.
         */
        @Volatile
        private var instance: AppLifecycleAnalyticsHandler? = null

        // Double-checked lazy singleton
        fun getOrCreate(massivAnalyticsManager: MassivAnalyticsManager): AppLifecycleAnalyticsHandler {
            return instance ?: synchronized(this) {
                // Checked again under the lock because two threads may both have seen null before
                // entering, so only the first one to get the lock builds the handler.
                instance ?: AppLifecycleAnalyticsHandler(massivAnalyticsManager).also { instance = it }
            }
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppInBackground() {
        Logger.d("RCell", "on stop")
        analyticsManager?.onBackground()
        AnalyticsEvents.StopEvent().track()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onAppPaused() {
        AnalyticsHelper.onPause()
        Logger.d("RCell", "on paused")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppResume() {
        AnalyticsHelper.onResume()
        Logger.d("RCell", "on resume")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppInForeground() {
        Logger.d("RCell", "foreground")
        analyticsManager?.onForeground()
        AnalyticsEvents.ForegroundEvent().track()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onAppLaunch() {
        Logger.d("RCell", "on create")
        AnalyticsEvents.LaunchEvent().track()
    }

}
