package com.lordedex.api.impl.networking

import com.lordedex.api.data.database.LordedexDatabase
import com.lordedex.api.impl.networking.repository.PaymentRepository
import com.lordedex.api.impl.networking.repository.PolicyDocumentsRepository
import com.lordedex.api.impl.networking.repository.PromoCodeRepository
import com.lordedex.api.impl.networking.repository.stations.StationsRepository
import com.lordedex.api.impl.responses.CreditBalanceInfo
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.PrivacyOption
import com.lordedex.api.impl.responses.PrivacyPolicyDocument
import com.lordedex.api.impl.responses.ReferralsConfiguration
import com.lordedex.api.impl.responses.RegistrationAllowedMessage
import com.lordedex.api.impl.responses.RegistrationFees
import com.lordedex.api.impl.responses.RegistrationStepsResponse
import com.lordedex.api.impl.responses.RentalDetail
import com.lordedex.api.impl.responses.Role
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.Settings
import com.lordedex.api.impl.responses.Station
import com.lordedex.api.impl.responses.SupportPhoneNumbers
import com.lordedex.api.impl.responses.reservationcriteria.ReservationSteps
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.getValue
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Request
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.interfaces.models.RoleResourceModel
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.offline.objectcache.RentalCache
import com.lordedex.api.utils.RequestBuilder
import com.lordedex.api.utils.action
import com.lordedex.api.utils.catch
import com.lordedex.api.utils.complete
import javax.inject.Inject
import kotlin.reflect.KProperty0
import kotlinx.coroutines.CoroutineScope

/**
 * Lordedex implementation that either forwards calls to the injected repositories or builds
 * requests run on lordedexScope.
 */
class LordedexImpl @Inject internal constructor(
    override val rentalCache: RentalCache,
    private val createAsyncRequestFactory: CreateAsyncRequestFactory,
    private val locationUtil: LocationUtil,
    internal val lordedexDatabase: LordedexDatabase,
    private val lordedexScope: CoroutineScope,
    private val stationsRepository: StationsRepository,
    private val policyDocumentsRepository: PolicyDocumentsRepository,
    private val paymentRepository: PaymentRepository,
    private val promoCodeRepository: PromoCodeRepository,
    servicesToShowDelegate: KProperty0<Set<Service>>,
) : NetworkingBaseImpl<RetrofitCalls>(), Lordedex {

    /**
     * Delegation goes through servicesToShowDelegate on every read, so this always reflects that
     * property's current value rather than a snapshot.
     */
    override val servicesToShow: Set<Service> by servicesToShowDelegate

    override fun getPrivacyDocumentsAndOptions(
        catch: (Error) -> Unit,
        complete: (List<PrivacyPolicyDocument>, List<PrivacyOption>) -> Unit
    ): Request {
        // The tenant is read from the settings value current at call time; later settings changes
        // do not affect a request already made.
        return policyDocumentsRepository.getPrivacyDocumentsAndOptions(settingsStateFlow.value.tenant(), catch, complete)
    }

    override fun getPrivacyOptions(
        catch: (Error) -> Unit,
        complete: (List<PrivacyOption>) -> Unit
    ): Request {
        return policyDocumentsRepository.getPrivacyOptions(settingsStateFlow.value.tenant(), catch, complete)
    }

    override fun getPrivacyPolicyDocumentAgreements(
        catch: (Error) -> Unit,
        complete: (List<PrivacyPolicyDocument>) -> Unit
    ): Request {
        return policyDocumentsRepository.getPrivacyPolicyDocumentAgreements(settingsStateFlow.value.tenant(), catch, complete)
    }

    override fun getPrivacyPolicyDocuments(
        catch: (Error) -> Unit,
        complete: (List<PrivacyPolicyDocument>) -> Unit
    ): Request {
        return policyDocumentsRepository.getPrivacyPolicyDocuments(settingsStateFlow.value.tenant(), catch, complete)
    }

    override fun getPromoCreditBalanceInfo(
        catch: (Error) -> Unit,
        complete: (CreditBalanceInfo) -> Unit
    ): Request {
        return promoCodeRepository.getPromoCreditBalanceInfo(catch, complete)
    }

    override fun getReferralsConfiguration(
        catch: (Error) -> Unit,
        complete: (ReferralsConfiguration) -> Unit
    ): Request {
        val builder = RequestBuilder<ReferralsConfiguration>()
        builder.coroutineScope = lordedexScope
        // The no-argument call resolves to a different member, not this method, since this
        // overload needs both callbacks.
        builder.action { getReferralsConfiguration() }
        builder.catch(catch)
        builder.complete(complete)
        return builder.build()
    }

    override fun getRegistrationAllowedMessage(
        latitude: Double,
        longitude: Double,
        catch: (Error) -> Unit,
        complete: (RegistrationAllowedMessage) -> Unit
    ): Request {
        val builder = RequestBuilder<RegistrationAllowedMessage>()
        builder.coroutineScope = lordedexScope
        builder.action { getRegistrationAllowedMessage(latitude, longitude) }
        builder.catch(catch)
        builder.complete(complete)
        return builder.build()
    }

    override fun getRegistrationFees(
        serviceProduct: Service.Product,
        catch: (Error) -> Unit,
        complete: (RegistrationFees) -> Unit
    ): Request {
        // Passes this instance so the repository can reach its settings and calls.
        return paymentRepository.getRegistrationFees(this, serviceProduct, catch, complete)
    }

    override fun getRegistrationSteps(
        catch: (Error) -> Unit,
        complete: (RegistrationStepsResponse) -> Unit
    ): Request {
        val builder = RequestBuilder<RegistrationStepsResponse>()
        builder.coroutineScope = lordedexScope
        builder.action { getRegistrationSteps() }
        builder.catch(catch)
        builder.complete(complete)
        return builder.build()
    }

    override fun getRentalDetails(
        catch: (Error) -> Unit,
        complete: (RentalDetail) -> Unit
    ): Request {
        // A null result is dropped, so complete only ever receives a non-null RentalDetail.
        val onComplete: (RentalDetail?) -> Unit = { rentalDetail ->
            rentalDetail?.let { complete(it) }
        }
        return createAsyncRequestFactory.createAsyncRequest(
            catch,
            onComplete
        ) {
            // With no current rental the block yields null and no request is executed, so neither
            // complete nor catch fires.
            rental?.let { rental ->
                execute(retrofitCalls.getRental(rental.id, Role.CUSTOMER))
            }
        }
    }

    override fun getRequiredActions(
        catch: (Error) -> Unit,
        complete: (List<PrivacyPolicyDocument>, List<PrivacyOption>) -> Unit
    ): Request {
        // Unlike the other policy calls, this one passes the whole Settings rather than just the
        // tenant.
        return policyDocumentsRepository.getRequiredActions(settings, catch, complete)
    }

    override fun getReservationSteps(
        catch: (Error) -> Unit,
        complete: (Map<Customer.ProfileMode, ReservationSteps>) -> Unit
    ): Request {
        val builder = RequestBuilder<Map<Customer.ProfileMode, ReservationSteps>>()
        builder.coroutineScope = lordedexScope
        builder.action { getReservationSteps() }
        builder.catch(catch)
        builder.complete(complete)
        return builder.build()
    }

    override fun getRole(): RoleResourceModel {
        // Any state other than a logged-in customer is treated as anonymous.
        return if (isCustomerLoggedIn()) RoleResourceModel.CUSTOMER else RoleResourceModel.ANONYMOUS
    }

    /**
     * This always returns the latest value held in settingsStateFlow, so two reads may differ.
     */
    override val settings: Settings
        get() = settingsStateFlow.value

    internal fun getStation(
        stationId: String,
        catch: (Error) -> Unit,
        complete: (Station) -> Unit
    ): Request {
        // The current rental, possibly null, is passed along with the station id.
        return stationsRepository.getStation(stationId, rental, catch, complete)
    }

    internal fun getStationAccessCode(
        stationId: String,
        catch: (Error) -> Unit,
        complete: (String) -> Unit
    ): Request {
        return stationsRepository.getStationAccessCode(stationId, rental, catch, complete)
    }

    override fun getStations(
        market: Market,
        catch: (Error) -> Unit,
        complete: (List<Station>) -> Unit
    ): Request {
        // Stations are always requested for the PERSONAL profile mode, whatever the customer's
        // mode.
        return stationsRepository.getStations(market, Customer.ProfileMode.PERSONAL, catch, complete)
    }

    override fun getSupportPhoneNumber(
        catch: (Error) -> Unit,
        complete: (String) -> Unit
    ): Request {
        val defaultSupportNumber = settings.dispatchPhoneNumber
        // When offline, the settings number is delivered synchronously and no network call is
        // made; the returned DummyRequest stands in so callers still receive a Request.
        if (!NetworkAdapter.isOnline()) {
            complete(defaultSupportNumber)
            return DummyRequest()
        }

        // Location is read once here, before the async block, so the lookup uses the position at
        // call time.
        val lat = locationUtil.latLng.latitude
        val lng = locationUtil.latLng.longitude

        // Any failure is turned into the settings number, so catch is never exposed to the caller.
        // The completion slot is a no-op because complete is called inside the block.
        return createAsyncRequestFactory.createAsyncRequest(
            { complete(defaultSupportNumber) },
            {}
        ) {
            val supportPhoneNumbers: SupportPhoneNumbers = execute(
                retrofitCalls.getSupportPhoneNumbers(microserviceBaseUrl(), lat, lng)
            )
            // A null or empty list falls back to the settings number; otherwise only the first
            // entry is used, e.g. [A, B] gives A's phoneNumber.
            complete(
                if (supportPhoneNumbers.supportPhoneNumbers.isNullOrEmpty()) defaultSupportNumber
                else supportPhoneNumbers.supportPhoneNumbers.first().phoneNumber
            )
        }
    }

}
