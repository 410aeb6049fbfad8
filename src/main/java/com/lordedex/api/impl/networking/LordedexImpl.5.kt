package com.lordedex.api.impl.networking

import android.content.Context
import com.lordedex.api.data.network.ApiGatewayUrlProvider
import com.lordedex.api.data.network.managers.AuthenticationManager
import com.lordedex.api.data.network.managers.CustomerManager
import com.lordedex.api.domain.verification.model.IdentityVerificationStatus
import com.lordedex.api.impl.events.firebase.SystemStatusFirebaseObservable
import com.lordedex.api.impl.events.firebase.rental.RentalFirebaseObservableFactory
import com.lordedex.api.impl.networking.repository.GeofencesRepository
import com.lordedex.api.impl.networking.repository.PaymentRepository
import com.lordedex.api.impl.networking.repository.TripActivityRepository
import com.lordedex.api.impl.networking.repository.carsharingservice.CarsharingServiceRepository
import com.lordedex.api.impl.responses.AppNotificationInfo
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.responses.RentalDetail
import com.lordedex.api.impl.responses.ServiceRegion
import com.lordedex.api.impl.responses.SystemStatus
import com.lordedex.api.impl.responses.TripActivity
import com.lordedex.api.impl.utils.states.SdkCustomerState
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.interfaces.PaginatedObservable
import com.lordedex.api.interfaces.Request
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.offline.objectcache.VehicleLocationFeedbackCache
import com.lordedex.api.utils.RequestBuilderEmpty
import com.lordedex.api.utils.action
import com.lordedex.api.utils.catchEmpty
import com.lordedex.api.utils.complete
import kotlinx.coroutines.CoroutineScope

/**
 * Request-style calls are wrapped in RequestBuilderEmpty builders that run on lordedexScope, while
 * observation calls are handed to repositories, managers or Firebase observables.
 */
open class LordedexImpl(
    private val lordedexScope: CoroutineScope,
    private val carsharingServiceRepository: CarsharingServiceRepository,
    private val geofencesRepository: GeofencesRepository,
    private val tripActivityRepository: TripActivityRepository,
    private val paymentRepository: PaymentRepository,
    private val rentalFirebaseObservableFactory: RentalFirebaseObservableFactory,
    private val authenticationManager: AuthenticationManager,
    private val customerManager: CustomerManager,
    private val vehicleLocationFeedbackCache: VehicleLocationFeedbackCache,
) : NetworkingBaseImpl<RetrofitCalls>(), Lordedex {

    override fun getTripActivityDetail(
        resource: TripActivity,
        `catch`: (Error) -> Unit,
        complete: (RentalDetail?) -> Unit,
    ): Request = tripActivityRepository.getTripActivityDetail(
        resource, `catch`, complete
    )

    override fun getUpcomingTripActivities(
        `catch`: (Error) -> Unit,
        startTime: Long,
        includeUnverified: Boolean,
        autoGenerateIds: Boolean,
        update: (List<TripActivity>) -> Unit,
    ): PaginatedObservable<TripActivity> = tripActivityRepository.getUpcomingTripActivities(
        `catch`, startTime, includeUnverified, autoGenerateIds, update
    )

    /**
     * Returns an empty map when nothing is cached, so callers never receive null.
     */
    internal fun getVehicleLocationFeedbackCache(): Map<String, String> {
        if (vehicleLocationFeedbackCache.get() == null) {
            return mapOf()
        }
        return vehicleLocationFeedbackCache.get() as Map<String, String>
    }

    /**
     * Reads the current state snapshot, so a later login or logout is not reflected in an earlier
     * result.
     */
    override fun isCustomerLoggedIn(): Boolean =
        getLoggedInCustomerFlow().value is SdkCustomerState.LoggedInCustomerState

    override fun isJumioEnabled(): Boolean? {
        // Passes the nullable setting through from the current settings snapshot.
        return getSettingsStateFlow().value.isJumioEnabled
    }

    override fun linkBusinessProfile(
        activationCode: String,
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        val builder = RequestBuilderEmpty()
        builder.setCoroutineScope(lordedexScope)
        builder.action {
            // This resolves to the overload without callbacks, not to this method, so it does not
            // recurse; it runs in lordedexScope and its failure reaches catch.
            linkBusinessProfile(activationCode)
        }
        builder.catchEmpty(`catch`)
        builder.complete(complete)
        return builder.build()
    }

    override fun login(
        context: Context,
        userEmail: String,
        password: String,
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        val builder = RequestBuilderEmpty()
        builder.setCoroutineScope(lordedexScope)
        builder.action {
            // This resolves to the overload without callbacks, not to this method, so it does not
            // recurse; it runs in lordedexScope and its failure reaches catch.
            login(context, userEmail, password)
        }
        builder.catchEmpty(`catch`)
        builder.complete(complete)
        return builder.build()
    }

    /**
     * Unlike the other calls, this runs synchronously on the caller's thread, so complete or catch
     * has already run when this returns and the DummyRequest stands for finished work.
     */
    override fun logout(context: Context, `catch`: (Error) -> Unit, complete: () -> Unit): Request {
        try {
            logout(context)

            // complete is inside the try, so an exception thrown by complete itself is also
            // reported through catch.
            complete.invoke()
        } catch (e: Exception) {
            `catch`.invoke(Error(e))
        }

        return DummyRequest()
    }

    override fun logoutAndClearSettings(
        context: Context,
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ): Request = logout(context, `catch`, complete)

    override fun markPaymentCardInUse(paymentCard: CreditCard, `catch`: (Error) -> Unit, complete: () -> Unit): Request
        = paymentRepository.markPaymentCardInUse(paymentCard, `catch`, complete)

    protected fun microserviceBaseUrl(): String =
        ApiGatewayUrlProvider.getInstance().provideUrl()

    override fun oauthLogin(
        context: Context,
        accessToken: String,
        refreshToken: String,
        provider: String,
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        val builder = RequestBuilderEmpty()
        builder.setCoroutineScope(lordedexScope)
        builder.action {
            // This resolves to the overload without callbacks, not to this method, so it does not
            // recurse; it runs in lordedexScope and its failure reaches catch.
            oauthLogin(context, accessToken, refreshToken, provider)
        }
        builder.catchEmpty(`catch`)
        builder.complete(complete)
        return builder.build()
    }

    override fun observeCustomer(
        context: Context,
        `catch`: (Error) -> Unit,
        update: (Customer) -> Unit
    ): Observable {
        return authenticationManager.observeCustomer(
            `catch`, update
        )
    }

    override fun observeCustomerForVerificationStatus(
        `catch`: (Error) -> Unit,
        update: (IdentityVerificationStatus?) -> Unit
    ): Observable {
        return customerManager.observeCustomerForVerificationStatus(
            `catch`, update
        )
    }

    override fun observeGeofenceNotifications(
        context: Context,
        `catch`: (Error) -> Unit,
        appNotificationInfo: (AppNotificationInfo?) -> Unit
    ): Observable {
        return geofencesRepository.observeGeofenceNotifications(
            this, context, `catch`, appNotificationInfo
        )
    }

    override fun observeRental(
        `catch`: (Error) -> Unit,
        update: (Rental?) -> Unit
    ): Observable {
        // Read once at subscription time, so every later update copies its scheduled rental from
        // this snapshot rather than from the latest cache value.
        val cachedRental = getRentalCache().get()
        // Without a reliable network, report the cached rental right away
        if (!NetworkAdapter.isNetworkReliable)
            update.invoke(cachedRental)

        // With no logged-in customer, the factory receives a null customerId.
        val customer = getLoggedInCustomer()
        // Every update, including a null rental, overwrites the rental cache before update runs,
        // so a null rental clears the cache.
        return rentalFirebaseObservableFactory.create(
            customerId = customer?.id,
            onError = `catch`,
            onInfo = { rental: Rental? ->
                rental?.let {
                    // Analytics are sent only for non-null rentals, and before the scheduled
                    // rental is copied in.
                    sendRentalAnalytics(it)
                    cachedRental?.internalScheduledRental?.let { scheduledRental ->
                        // rental object does not contain scheduledRental, so pick it up from cachedRental
                        it.internalScheduledRental = scheduledRental
                    }
                }
                getRentalCache().set(rental)
                update.invoke(rental)
            }
        )
    }

    /**
     * The settings are read once, when the observation starts.
     */
    override fun observeServiceRegion(
        serviceRegion: ServiceRegion,
        `catch`: (Error) -> Unit,
        update: (ServiceRegion, Long) -> Unit,
    ): Observable = carsharingServiceRepository.observeServiceRegion(
        getSettings(),
        serviceRegion,
        `catch`,
        update
    )

    override fun observeSystemStatus(
        `catch`: (Error) -> Unit,
        update: (SystemStatus) -> Unit
    ): Observable = SystemStatusFirebaseObservable(`catch`, update)

    override fun orderRfidCard(
        mailingAddress: String,
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        val builder = RequestBuilderEmpty()
        builder.setCoroutineScope(lordedexScope)
        builder.action {
            // This resolves to the overload without callbacks, not to this method, so it does not
            // recurse; it runs in lordedexScope and its failure reaches catch.
            orderRfidCard(mailingAddress)
        }
        builder.catchEmpty(`catch`)
        builder.complete(complete)
        return builder.build()
    }
}
