/*
 * Wraps the ServiceRegionFirebaseObservable constructor so callers get a new observable on each
 * call, with every argument passed through unchanged.
 */
package com.lordedex.api.impl.events.firebase.serviceregions

import com.lordedex.api.impl.responses.ServiceRegion
import com.lordedex.api.interfaces.Error

internal class ServiceRegionFirebaseObservableFactory {
    fun create(
        serviceRegion: ServiceRegion,
        `catch`: (Error) -> Unit,
        update: (ServiceRegion, Long) -> Unit
    ): ServiceRegionFirebaseObservable {
        return ServiceRegionFirebaseObservable(serviceRegion, `catch`, update)
    }
}
