/*
 * Loads one vehicle's documents of a single type, page by page, using the generic paginated
 * observable. The constructor passes PaginatedObservableImpl a page loader lambda, along with the
 * catch and update callbacks and the async request factory. The lambda captures the vehicle id,
 * document type and page size, so the base class only has to supply a page number. Each page load
 * builds a Retrofit call against the gateway base URL and hands it to NetworkExecutorHelper.
 */
package com.lordedex.api.impl.observables.paginated.vehicledocuments

import com.lordedex.api.data.network.ApiGatewayUrlProvider
import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.PaginatedObservableImpl
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.responses.Paginated
import com.lordedex.api.impl.responses.VehicleDocument
import com.lordedex.api.impl.responses.VehicleDocument.VehicleDocumentType
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactoryImpl
import com.lordedex.api.interfaces.Error

internal class PaginatedVehicleDocumentsObservable(
        networkExecutorHelper: NetworkExecutorHelper,
        retrofitCalls: RetrofitCalls,
        vehicleId: Long,
        documentType: VehicleDocumentType,
        `catch`: (Error) -> Unit,
        update: (List<VehicleDocument>) -> Unit,
        pageSize: Long = PAGE_SIZE,
        createAsyncRequestFactory: CreateAsyncRequestFactory = CreateAsyncRequestFactoryImpl())
    :
        PaginatedObservableImpl<VehicleDocument>(
                pageSize,
                { pageNumber -> getVehicleDocuments(networkExecutorHelper, retrofitCalls, vehicleId, documentType, pageNumber, pageSize) },
                `catch`,
                update,
                createAsyncRequestFactory) {


    companion object {

        /**
         * Default page size. The factory never passes its own, so each of its observables requests
         * pages of 100.
         */
        const val PAGE_SIZE = 100L
    }
}

/**
 * Returns whatever executeCall yields for the call. The enum type is sent as its toString() form,
 * and page number and size go through unchanged.
 */
private fun getVehicleDocuments(networkExecutorHelper: NetworkExecutorHelper, retrofitCalls: RetrofitCalls, vehicleId: Long, documentType: VehicleDocumentType, pageNumber: Long, pageSize: Long): Paginated<VehicleDocument> {
    return networkExecutorHelper.executeCall(retrofitCalls.getVehicleDocuments(microserviceBaseUrl(), vehicleId, documentType.toString(), pageNumber, pageSize))
}

/**
 * Reads the URL from the singleton on every page load rather than storing it, so each page uses
 * the provider's current value.
 */
private fun microserviceBaseUrl(): String {
    return ApiGatewayUrlProvider.getInstance().provideUrl()
}
