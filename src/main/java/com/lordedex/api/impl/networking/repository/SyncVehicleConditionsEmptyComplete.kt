/*
 * Supplies a completion callback that does nothing, for callers needing none.
 */
package com.lordedex.api.impl.networking.repository

internal val syncVehicleConditionsEmptyComplete: () -> Unit = {}
