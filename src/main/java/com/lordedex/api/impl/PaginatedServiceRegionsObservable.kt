/*
 * Loads service regions page by page: the base paginated observable gets a page size and a lambda
 * that asks the repository for one page of regions across the given services, with results sent to
 * update and errors to catch.
 */
package com.lordedex.api.impl

import com.lordedex.api.impl.networking.LordedexImpl
import com.lordedex.api.impl.networking.repository.ServiceRegionRepository
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.ServiceRegion
import com.lordedex.api.interfaces.Error

internal class PaginatedServiceRegionsObservable(
        lordedexImpl: LordedexImpl,
        services: List<Service>,
        val serviceRegionRepository: ServiceRegionRepository,
        val `catch`: (Error) -> Unit,
        val update: (List<ServiceRegion>) -> Unit
) : PaginatedObservableImpl<ServiceRegion>(
        PAGE_SIZE,
        { serviceRegionRepository.getServiceRegions(lordedexImpl, services, it, PAGE_SIZE) },
        `catch`,
        update
) {

  companion object {
    /**
     * Used as the base class size and as the length of every repository request, so changing it
     * changes both.
     */
    val PAGE_SIZE = 100L
  }
}
