/*
 * Binds the generic paginated observable to the service regions of one rental, which are fetched
 * in pages of PAGE_SIZE.
 */
package com.lordedex.api.impl

import com.lordedex.api.impl.networking.repository.ServiceRegionRepository
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.responses.ServiceRegion
import com.lordedex.api.interfaces.Error

/**
 * rental is not a property, but the lambda captures it, so every page request is for this same
 * rental.
 */
internal class PaginatedRentalServiceRegionsObservable(rental: Rental,
                                                       private val serviceRegionRepository: ServiceRegionRepository,
                                                       val `catch`: (Error) -> Unit,
                                                       val update: (List<ServiceRegion>) -> Unit) :
        PaginatedObservableImpl<ServiceRegion>(
                PAGE_SIZE,
                { pageNumber -> serviceRegionRepository.getServiceRegions(rental, pageNumber, PAGE_SIZE) },
                `catch`,
                update) {
  companion object {
    /**
     * Used both as the base page size and as the request size, which keeps hasNext consistent with
     * the pages returned.
     */
    const val PAGE_SIZE = 100L
  }
}
