/*
 * No-op callback for a Unit result; calling it has no effect.
 */
package com.lordedex.api.impl.networking.repository

object FuelCardsIgnored : (Unit) -> Unit {
    override fun invoke(ignored: Unit) {}
}
