/*
 * Links vehicle listening and connectivity checks to whether the app is visible. On ON_STOP it
 * disposes the shared vehicle observable and stops connectivity checks. On ON_START it rebuilds
 * the observable from the ids of the services the Lordedex instance shows, then starts a
 * vehicle-condition sync and restarts connectivity checks.
 */
package com.lordedex.api.impl

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.lordedex.api.impl.cache.condition.VehicleConditionSyncHelper
import com.lordedex.api.impl.events.firebase.VehicleFirebaseObservable
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.offline.NetworkAdapter
import timber.log.Timber

class AppLifeCycleObserver : LifecycleObserver {
  /**
   * These annotated methods run only after this observer has been added to a Lifecycle.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  fun appBackground() {
    Timber.d("entered")
    VehicleFirebaseObservable.dispose()
    NetworkAdapter.stopCheckingConnectivity()
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  fun appForeground() {
    // Without an initialized Lordedex instance, no vehicle listener is created, but condition sync
    // and connectivity checks below still start.
    try {
      // If getServicesToShow returns null, serviceIds is null and no observable is created.
      val serviceIds = Lordedex.getInstance().getServicesToShow()?.map { service ->
        service.id
      }
      // Inside run, this is the list of service ids.
      serviceIds?.run { VehicleFirebaseObservable.create(this) }

    }
    catch (e: IllegalStateException) { Timber.d("Lordedex not initialized") }
    catch (e: NullPointerException) { Timber.d("Lordedex instance is null") }

    VehicleConditionSyncHelper.attemptVehicleConditionSync()
    NetworkAdapter.startCheckingConnectivity()
  }
}
