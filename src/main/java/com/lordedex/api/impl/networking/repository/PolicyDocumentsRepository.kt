/*
 * Serves privacy policy documents, consent options and the customer's agreements and decisions,
 * each public call returning the Request made by createAsyncRequestFactory from catch, complete
 * and a work block. Lists of documents, options and agreements come from the paginated observable
 * factories through allSync. Required actions and the two sends are single calls built by
 * retrofitCalls against the gateway URL and run by networkExecutorHelper. Calls tied to a customer
 * read the logged-in customer's UUID from customerStateFlow only when their block runs, and throw
 * SdkException when there is none. The class holds no mutable state of its own.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.data.network.ApiGatewayUrlProvider
import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.networking.LordedexImpl
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.observables.paginated.privacy.option.PaginatedPrivacyOptionsObservableFactory
import com.lordedex.api.impl.observables.paginated.privacy.policy.PaginatedPrivacyPolicyDocumentAgreementObservableFactory
import com.lordedex.api.impl.observables.paginated.privacy.policy.PaginatedPrivacyPolicyDocumentsObservableFactory
import com.lordedex.api.impl.requests.PrivacyAgreementRequest
import com.lordedex.api.impl.requests.PrivacyDecisionRequest
import com.lordedex.api.impl.responses.PrivacyOption
import com.lordedex.api.impl.responses.PrivacyPolicyDocument
import com.lordedex.api.impl.responses.Settings
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.states.SdkCustomerState
import com.lordedex.api.impl.utils.states.loggedInCustomer
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Request
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.SdkException
import kotlinx.coroutines.flow.StateFlow

/**
 * Privacy policy documents and consent options of the tenant (user-agreements service of the API
 * gateway), and the logged-in customer's agreements and consent decisions. Lists are loaded page
 * by page until the last page.
 */
internal class PolicyDocumentsRepository(
    private val createAsyncRequestFactory: CreateAsyncRequestFactory,
    private val networkExecutorHelper: NetworkExecutorHelper,
    private val retrofitCalls: RetrofitCalls,
    private val paginatedPrivacyPolicyDocumentsObservableFactory: PaginatedPrivacyPolicyDocumentsObservableFactory,
    private val paginatedPrivacyOptionsObservableFactory: PaginatedPrivacyOptionsObservableFactory,
    private val paginatedPrivacyPolicyDocumentAgreementObservableFactory: PaginatedPrivacyPolicyDocumentAgreementObservableFactory,
    private val lordedex: LordedexImpl,
    private val customerStateFlow: StateFlow<SdkCustomerState>
) {

    /**
     * This path reads no customer state; only the tenant reaches the documents factory.
     */
    fun getPrivacyPolicyDocuments(
        tenant: String,
        `catch`: (Error) -> Unit,
        complete: (List<PrivacyPolicyDocument>) -> Unit
    ): Request = createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
        loadPrivacyPolicyDocuments(tenant, `catch`)
    }

    /**
     * Like getPrivacyPolicyDocuments, this reads no customer state and passes only the tenant to
     * the options factory.
     */
    fun getPrivacyOptions(
        tenant: String,
        `catch`: (Error) -> Unit,
        complete: (List<PrivacyOption>) -> Unit
    ): Request = createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
        loadPrivacyOptions(tenant, `catch`)
    }

    /**
     * Both lists are loaded before complete is called, documents first.
     */
    fun getPrivacyDocumentsAndOptions(
        tenant: String,
        `catch`: (Error) -> Unit,
        complete: (List<PrivacyPolicyDocument>, List<PrivacyOption>) -> Unit
    ): Request = createAsyncRequestFactory.createAsyncRequest(
        `catch`,
        { (documents, options): Pair<List<PrivacyPolicyDocument>, List<PrivacyOption>> -> complete(documents, options) }
    ) {
        // Pair's arguments are evaluated left to right, so if loading the documents throws, the
        // options are never requested.
        Pair(loadPrivacyPolicyDocuments(tenant, `catch`), loadPrivacyOptions(tenant, `catch`))
    }

    /**
     * The documents the logged-in customer has agreed to.
     */
    fun getPrivacyPolicyDocumentAgreements(
        tenant: String,
        `catch`: (Error) -> Unit,
        complete: (List<PrivacyPolicyDocument>) -> Unit
    ): Request = createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
        // customerUuid() runs as part of the work block, so with no logged-in customer it throws
        // before the factory's create is called.
        paginatedPrivacyPolicyDocumentAgreementObservableFactory
            .create(tenant, customerUuid(), `catch`) {}
            .allSync()
    }

    /**
     * The documents and options the logged-in customer still has to accept or decide on, in the
     * market used for consents.
     */
    fun getRequiredActions(
        settings: Settings,
        `catch`: (Error) -> Unit,
        complete: (List<PrivacyPolicyDocument>, List<PrivacyOption>) -> Unit
    ): Request = createAsyncRequestFactory.createAsyncRequest(
        `catch`,
        { (documents, options): Pair<List<PrivacyPolicyDocument>, List<PrivacyOption>> -> complete(documents, options) }
    ) {
        // One call with no paging; the consent market id is read from lordedex when the block
        // runs, not when the method is called.
        val requiredActions = networkExecutorHelper.executeCall(
            retrofitCalls.getRequiredActions(
                microserviceBaseUrl(),
                customerUuid(),
                settings.tenant(),
                lordedex.marketIdForConsentsAndPrivacyDocument
            )
        )
        // The two lists form the Pair that the lambda above splits into complete's two arguments.
        Pair(requiredActions.policyDocuments, requiredActions.consentOptions)
    }

    /**
     * The option-to-choice map is turned into the request body by PrivacyDecisionRequest.convert;
     * complete is called without the post's result.
     */
    fun sendPrivacyDecisions(
        settings: Settings,
        privacyDecisions: Map<PrivacyOption, Boolean>,
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ): Request = createAsyncRequestFactory.createAsyncRequest(`catch`, { complete() }) {
        networkExecutorHelper.executePostCall(
            retrofitCalls.sendPrivacyDecisions(
                microserviceBaseUrl(),
                customerUuid(),
                settings.tenant(),
                PrivacyDecisionRequest.convert(privacyDecisions)
            )
        )
    }

    /**
     * The accepted documents are turned into the request body by PrivacyAgreementRequest.convert;
     * complete is called without the post's result.
     */
    fun sendPrivacyAgreements(
        settings: Settings,
        privacyAgreements: List<PrivacyPolicyDocument>,
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ): Request = createAsyncRequestFactory.createAsyncRequest(`catch`, { complete() }) {
        networkExecutorHelper.executePostCall(
            retrofitCalls.sendPrivacyAgreements(
                microserviceBaseUrl(),
                customerUuid(),
                settings.tenant(),
                PrivacyAgreementRequest.convert(privacyAgreements)
            )
        )
    }

    /**
     * Shared by the single-list and combined getters; catch goes to the factory as well as to
     * createAsyncRequest.
     */
    private fun loadPrivacyPolicyDocuments(tenant: String, `catch`: (Error) -> Unit): List<PrivacyPolicyDocument> =
        paginatedPrivacyPolicyDocumentsObservableFactory.create(tenant, `catch`) {}.allSync()

    /**
     * Shared by getPrivacyOptions and getPrivacyDocumentsAndOptions, with catch handed to the
     * factory too.
     */
    private fun loadPrivacyOptions(tenant: String, `catch`: (Error) -> Unit): List<PrivacyOption> =
        paginatedPrivacyOptionsObservableFactory.create(tenant, `catch`) {}.allSync()

    /**
     * The user-agreements service knows the customer by the customer's uuid.
     */
    private fun customerUuid(): String =
        customerStateFlow.value.loggedInCustomer()?.UUID
            ?: throw SdkException(SdkErrorCode.NO_CUSTOMER_OBJECT)

    /**
     * The gateway URL is read from the singleton on every call, so each request uses whatever URL
     * the provider gives at that moment.
     */
    private fun microserviceBaseUrl(): String = ApiGatewayUrlProvider.getInstance().provideUrl()
}
