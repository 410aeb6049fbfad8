package com.lordedex.api.impl.networking

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.data.network.managers.AuthenticationManager
import com.lordedex.api.domain.userprofile.UpdateUserProfileModel
import com.lordedex.api.domain.verification.IdentityVerificationRepository
import com.lordedex.api.domain.verification.model.IdentityVerificationStatus
import com.lordedex.api.impl.toError
import com.lordedex.api.impl.toRequest
import com.lordedex.api.impl.networking.repository.PaymentRepository
import com.lordedex.api.impl.networking.repository.market.MarketRepository
import com.lordedex.api.impl.networking.repository.stations.StationsRepository
import com.lordedex.api.impl.requests.PrivacyAgreementRequest
import com.lordedex.api.impl.requests.PrivacyDecisionRequest
import com.lordedex.api.impl.requests.RegistrationUserInfoStepRequest
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.PrivacyOption
import com.lordedex.api.impl.responses.PrivacyPolicyDocument
import com.lordedex.api.impl.responses.Settings
import com.lordedex.api.impl.responses.Station
import com.lordedex.api.impl.utils.Expiration
import com.lordedex.api.impl.utils.getRoundedLatLng
import com.lordedex.api.impl.utils.TimeUntilExpiration
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.date.DateProvider
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.interfaces.Request
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.interfaces.models.AppUpgradeRequirement
import com.lordedex.api.interfaces.models.MarketCacheState
import com.lordedex.api.utils.NearestMarket
import com.lordedex.api.utils.RequestBuilder
import com.lordedex.api.utils.RequestBuilderEmpty
import com.lordedex.api.utils.action
import com.lordedex.api.utils.catch
import com.lordedex.api.utils.complete
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each override either hands off to a repository or manager, or wraps a suspend overload in a
 * Request that runs in lordedexScope and reports through catch or complete.
 */
open class LordedexImpl : NetworkingBaseImpl<RetrofitCalls>(), Lordedex {

    private val createAsyncRequestFactory: CreateAsyncRequestFactory
    private val dateProvider: DateProvider
    private val lordedexScope: CoroutineScope
    private val marketRepository: MarketRepository
    private val stationsRepository: StationsRepository
    private val identityVerificationRepository: IdentityVerificationRepository
    private val paymentRepository: PaymentRepository
    private val authenticationManager: AuthenticationManager
    /**
     * This holds the cached upgrade requirement. shouldUpgradeApp replaces it once it has expired.
     */
    private var appUpgradeRequirement: Expiration<AppUpgradeRequirement>

    override fun shouldUpgradeApp(
        catch: (Error) -> Unit,
        complete: (AppUpgradeRequirement) -> Unit
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(
            catch = catch,
            complete = { complete(it) },
            callback = {
                // Refetch the requirement once the cached value has expired
                if (appUpgradeRequirement.isExpired()) {
                    // The fetch runs before the assignment, so if fetchAppUpgradeRequirement
                    // throws, the previous Expiration stays in place and no new fifteen-minute
                    // window starts.
                    appUpgradeRequirement = Expiration(
                        fetchAppUpgradeRequirement(),
                        TimeUntilExpiration.FIFTEEN_MINUTES,
                        dateProvider
                    )
                }
                appUpgradeRequirement.data
            }
        )
    }

    override fun signUp(
        context: Context,
        userEmail: String,
        password: String,
        firstName: String,
        lastName: String,
        phoneNumber: String,
        privacyAgreements: List<PrivacyPolicyDocument>,
        privacyDecisions: Map<PrivacyOption, Boolean>,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        val privacyAgreementRequests = PrivacyAgreementRequest.convert(privacyAgreements)
        val privacyDecisionRequests = PrivacyDecisionRequest.convert(privacyDecisions)
        // The device position in latLng is rounded before it goes into the registration request.
        // The raw coordinates are never sent from here.
        val roundedLatLng = latLng.getRoundedLatLng()
        // RegistrationUserInfoStepRequest takes positional arguments, and password sits after
        // lastName rather than in this method's parameter order. Check the constructor before
        // reordering.
        return signUp(
            context = context,
            registrationUserInfoStepRequest = RegistrationUserInfoStepRequest(
                userEmail,
                firstName,
                lastName,
                password,
                phoneNumber,
                roundedLatLng.latitude,
                roundedLatLng.longitude,
                privacyAgreementRequests,
                privacyDecisionRequests,
                null,
                null
            ),
            catch = catch,
            complete = complete
        )
    }

    override fun unregisterMarketCacheUpdatedObserver(observer: (MarketCacheState) -> Unit) {
        marketRepository.unregisterMarketCacheStateObserver(observer)
    }

    override fun <T> updateCacheData(
        identifiedId: Long,
        data: T,
        clazz: Class<T>,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        // The exception handler sends any throwable from updateCacheData to catch. Because
        // complete() runs after it in the same coroutine, complete is never called when the update
        // fails.
        return toRequest(
            lordedexScope.launch(
                CoroutineExceptionHandler { _, throwable ->
                    catch(throwable.toError())
                }
            ) {
                // The named arguments without catch and complete pick the three-argument overload,
                // not this method, so this does not recurse.
                updateCacheData(
                    identifiedId = identifiedId,
                    data = data,
                    clazz = clazz
                )

                complete()
            }
        )
    }

    override fun updateMailingAddress(
        mailingAddress: String,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        // RequestBuilderEmpty is for calls with no result. The action runs in lordedexScope, and
        // build() returns the Request that callers hold.
        val empty = RequestBuilderEmpty()
        empty.coroutineScope = lordedexScope
        empty.action { updateMailingAddress(mailingAddress) }
        empty.catch(catch)
        empty.complete(complete)
        return empty.build()
    }

    override fun updateProfile(
        context: Context,
        email: String?,
        phoneNumber: String?,
        firstName: String?,
        lastName: String?,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        // Null arguments go straight into UpdateUserProfileModel. This method does no checks on
        // which fields are set.
        return updateProfile(
            context = context,
            updateUserProfileModel = UpdateUserProfileModel(
                first_name = firstName,
                last_name = lastName,
                email = email,
                phone_number = phoneNumber
            ),
            catch = catch,
            complete = complete
        )
    }

    override fun uploadIdentityVerificationDocument(
        documentId: String,
        documentJpegFile: File,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        // complete gets no result. The repository's return value is dropped once the upload
        // callback finishes.
        return createAsyncRequestFactory.createAsyncRequest(
            catch = catch,
            complete = { complete() },
            callback = {
                identityVerificationRepository.uploadVerificationDocument(
                    documentId = documentId,
                    documentJpegFile = documentJpegFile
                )
            }
        )
    }

    override fun verifyAccount(
        context: Context,
        code: String,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        val empty = RequestBuilderEmpty()
        empty.coroutineScope = lordedexScope
        empty.action { verifyAccount(code) }
        empty.catch(catch)
        empty.complete(complete)
        return empty.build()
    }

    override fun verifyUserDevice(
        context: Context,
        code: String,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        val empty = RequestBuilderEmpty()
        empty.coroutineScope = lordedexScope
        // Unlike verifyAccount, this passes context through to the suspend overload.
        empty.action { verifyUserDevice(context, code) }
        empty.catch(catch)
        empty.complete(complete)
        return empty.build()
    }

    override fun getNearestMarketByPosition(
        filterMarketPredicate: (Market) -> Boolean,
        position: LatLng,
        catch: (Error) -> Unit,
        complete: (NearestMarket) -> Unit
    ): Request {
        return marketRepository.getNearestMarketByPosition(
            filterMarketPredicate,
            position,
            catch,
            complete
        )
    }

    override fun getPaymentCards(
        refresh: Boolean,
        catch: (Error) -> Unit,
        complete: (List<CreditCard>) -> Unit
    ): Request {
        return paymentRepository.getPaymentCards(refresh, catch, complete)
    }

    override fun getSettings(
        catch: (Error) -> Unit,
        complete: (Settings) -> Unit
    ): Request {
        // RequestBuilder is typed with Settings so that complete receives the value returned by
        // getSettings().
        val builder = RequestBuilder<Settings>()
        builder.coroutineScope = lordedexScope
        builder.action { getSettings() }
        builder.catch(catch)
        builder.complete(complete)
        return builder.build()
    }

    override fun getStations(
        market: Market,
        profileMode: Customer.ProfileMode,
        catch: (Error) -> Unit,
        complete: (List<Station>) -> Unit
    ): Request {
        return stationsRepository.getStations(market, profileMode, catch, complete)
    }

    override fun observeCustomer(
        catch: (Error) -> Unit,
        update: (Customer) -> Unit
    ): Observable {
        return authenticationManager.observeCustomer(
            catch,
            update
        )
    }

    override fun observeCustomerForVerificationStatus(
        context: Context,
        catch: (Error) -> Unit,
        update: (IdentityVerificationStatus) -> Unit
    ): Observable {
        // The context parameter is not forwarded. The overload takes only the callbacks.
        return observeCustomerForVerificationStatus(catch, update)
    }

}
