/*
 * Holds the network helper and Retrofit calls, so callers build agreement observables by supplying
 * only the tenant, uuid and the two callbacks.
 */
package com.lordedex.api.impl.observables.paginated.privacy.policy

import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.responses.PrivacyPolicyDocument
import com.lordedex.api.interfaces.Error

internal class PaginatedPrivacyPolicyDocumentAgreementObservableFactory internal constructor(
    private val networkExecutorHelper: NetworkExecutorHelper,
    private val retrofitCalls: RetrofitCalls
) {

    /**
     * pageSize and createAsyncRequestFactory keep their defaults, so every observable made here
     * asks for 100-item pages and gets a new CreateAsyncRequestFactoryImpl.
     */
    fun create(
        tenant: String,
        uuid: String,
        `catch`: (Error) -> Unit,
        update: (List<PrivacyPolicyDocument>) -> Unit
    ) = PaginatedPrivacyPolicyDocumentAgreementObservable(
        networkExecutorHelper,
        retrofitCalls,
        tenant,
        uuid,
        `catch`,
        update
    )
}
