/*
 * Listens to the system status path under the Firebase root and passes each SystemStatus value to
 * update.
 */
package com.lordedex.api.impl.events.firebase

import com.lordedex.api.impl.responses.SystemStatus
import com.lordedex.api.impl.utils.FirebaseUtil
import com.lordedex.api.interfaces.Error

/**
 * Snapshots with a null value are dropped, so update never receives null.
 */
internal class SystemStatusFirebaseObservable(catch: (Error) -> Unit, update: (SystemStatus) -> Unit) :
        FirebaseObservable<SystemStatus>(
                firebaseRootPath = FirebaseUtil.rootFirebasePath,
                pathSuffix = FirebaseUtil.systemStatusFirebasePath,
                tClass = SystemStatus::class.java,
                catch = catch,
                update = {
                    it.value?.let { update(it) }
                }
        )
