package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.PricingInfo
import com.lordedex.api.impl.responses.Vehicle

/**
 * The [PricingInfo] callback for [VehicleRepository.getVehiclePricing]. Uses the provided [repository] to update
 * its pricing information cache and then calls [onComplete].
 */
internal class VehiclePricingCallback(
        private val profileMode: Customer.ProfileMode,
        private val repository: VehicleRepository,
        private val vehicle: Vehicle,
        private val onComplete: (PricingInfo) -> Unit
) : (PricingInfo) -> Unit {
    /**
     * Updates the provided [pricingInfo]'s [Customer.ProfileMode], saves it to the [repository]'s pricing cache, and
     * then calls [onComplete] with the result.
     */
    override fun invoke(pricingInfo: PricingInfo) {
        // The mode is set before caching, so the cached entry and the one passed to onComplete
        // carry the same profile mode.
        pricingInfo.mode = profileMode
        // One entry per vehicle id; a later response replaces the earlier one.
        repository.pricingCache[vehicle.id] = pricingInfo
        onComplete(pricingInfo)
    }
}
