/*
 * Binds the generic paginated observable to the facilities list, which is fetched in pages of
 * PAGE_SIZE.
 */
package com.lordedex.api.impl

import com.lordedex.api.impl.networking.repository.FacilitiesRepository
import com.lordedex.api.impl.responses.Facility
import com.lordedex.api.interfaces.Error

internal class PaginatedFacilitiesObservable(private val facilitiesRepository: FacilitiesRepository,
                                             val `catch`: (Error) -> Unit,
                                             val update: (List<Facility>) -> Unit) :
        PaginatedObservableImpl<Facility>(
                PAGE_SIZE,
                { pageNumber -> facilitiesRepository.getFacilities(pageNumber, PAGE_SIZE) },
                `catch`,
                update) {
  companion object {
    /**
     * One constant serves both as the base page size and as the request size, which keeps the
     * hasNext arithmetic consistent with what each page holds.
     */
    const val PAGE_SIZE = 100L
  }
}
