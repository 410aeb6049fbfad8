/*
 * Passes FirebaseObservable the root path, the service region's path formatted with its id, and
 * ServiceRegion as the class to read, together with a callback that rebuilds the region from each
 * change. The rebuilt region keeps the original id, geoJson and oldRestriction and takes only
 * currentlyEnforcedRestriction from the incoming data; errors go to catch unchanged.
 */
package com.lordedex.api.impl.events.firebase.serviceregions

import com.lordedex.api.impl.events.firebase.FirebaseObservable
import com.lordedex.api.impl.responses.ServiceRegion
import com.lordedex.api.impl.utils.FirebaseUtil
import com.lordedex.api.interfaces.Error

internal class ServiceRegionFirebaseObservable(
    val serviceRegion: ServiceRegion,
    `catch`: (Error) -> Unit,
    update: (ServiceRegion, Long) -> Unit
) : FirebaseObservable<ServiceRegion>(
    FirebaseUtil.rootFirebasePath,
    String.format(FirebaseUtil.serviceRegionFirebasePath, serviceRegion.id),
    ServiceRegion::class.java,
    { updateData ->
        val notNull = updateData.value
        /**
         * An update with no value is dropped, so update is never called for it.
         */
        if (notNull != null) {
            val newServiceRegion =
                ServiceRegion(
                    id = serviceRegion.id,
                    geoJson = serviceRegion.geoJson,
                    currentlyEnforcedRestriction = notNull.currentlyEnforcedRestriction,
                    oldRestriction = serviceRegion.oldRestriction
                )
            update(newServiceRegion, serviceRegion.id)
        }
    },
    `catch` = `catch`)
