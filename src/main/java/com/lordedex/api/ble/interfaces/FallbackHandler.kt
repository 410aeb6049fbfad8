/*
 * Declares lock and unlock operations for a vehicle, with unlock also taking a trunk flag; each
 * operation reports its outcome through exactly one callback, onError or onSuccess.
 */
package com.lordedex.api.ble.interfaces

import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex

interface FallbackHandler {

    fun unlock(lordedex: Lordedex,
               unlockTrunk: Boolean,
               vehicle: Vehicle,
               onError: (Error) -> Unit,
               onSuccess: () -> Unit)

    fun lock(lordedex: Lordedex,
             vehicle: Vehicle,
             onError: (Error) -> Unit,
             onSuccess: () -> Unit)
}
