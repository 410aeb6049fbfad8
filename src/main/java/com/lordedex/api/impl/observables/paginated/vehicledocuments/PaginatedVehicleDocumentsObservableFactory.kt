/*
 * Holds the networking dependencies once, so callers only need to supply a vehicle, a document
 * type and the callbacks to get a document observable.
 */
package com.lordedex.api.impl.observables.paginated.vehicledocuments

import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.responses.VehicleDocument
import com.lordedex.api.impl.responses.VehicleDocument.VehicleDocumentType
import com.lordedex.api.interfaces.Error

internal class PaginatedVehicleDocumentsObservableFactory(
        private val networkExecutorHelper: NetworkExecutorHelper,
        private val retrofitCalls: RetrofitCalls) {

    /**
     * Builds a new observable on each call with the default page size and async request factory.
     * Nothing is cached, so two calls for the same vehicle return independent observables.
     */
    fun create(vehicleId: Long, documentType: VehicleDocumentType, `catch`: (Error) -> Unit, update: (List<VehicleDocument>) -> Unit): PaginatedVehicleDocumentsObservable {
        return PaginatedVehicleDocumentsObservable(networkExecutorHelper, retrofitCalls, vehicleId, documentType, `catch`, update)
    }
}
