/*
 * A callback that accepts Unit and does nothing, for results that callers ignore.
 */
package com.lordedex.api.impl.networking.repository

internal val unlockVehicleUnitCallback: (Unit) -> Unit = {}
