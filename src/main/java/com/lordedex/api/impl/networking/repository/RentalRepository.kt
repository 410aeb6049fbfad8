/*
 * Runs a customer's rental lifecycle against the backend: creating instant, reserved and multi-day
 * rentals, cancelling, ending, rating and reading the current rental. Most operations build an
 * async request whose background block runs a Retrofit call through networking. Its success
 * handler then subscribes to lordedexImpl.observeRental until a pushed rental reaches the wanted
 * state: reserved, cancelled or completed. Ending a rental for SELRALIN vehicles, or while offline
 * with the setting on, locks the vehicle before calling the server, and for MENSA also stores an
 * end record in a cache. A network-status observer registered at construction replays that cached
 * end request once the device is online again, and endRentalWithoutNetworkCalled blocks a second
 * replay while the first API call is pending.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.data.network.ApiGatewayUrlProvider
import com.lordedex.api.impl.enums.Vendor
import com.lordedex.api.impl.events.firebase.rental.RentalFirebaseObservable
import com.lordedex.api.impl.networking.CarsharingImpl
import com.lordedex.api.impl.networking.NetworkingBaseImpl
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.networking.LordedexImpl
import com.lordedex.api.impl.requests.CreateRentalRequest
import com.lordedex.api.impl.requests.EndRentalWithoutNetworkRequest
import com.lordedex.api.impl.requests.MultiDayRentalRequest
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.EndRentalWithoutNetworkData
import com.lordedex.api.impl.responses.RatingReason
import com.lordedex.api.impl.responses.RatingSubmissionRequest
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.responses.Role
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.utils.DateUtil
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.createAsyncRequestImpl
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.interfaces.Request
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.offline.NetworkObservable
import com.lordedex.api.offline.NetworkObservablesManager
import com.lordedex.api.offline.objectcache.EndRentalWithoutNetworkCache
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.SdkException
import com.lordedex.api.utils.findCarsharingService
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.util.Date
import retrofit2.Call
import timber.log.Timber

/**
 * networking defaults to an instance built from lordedexImpl's Retrofit client and
 * analyticsHandler. The init block runs on every construction, so each instance registers its own
 * observable with NetworkObservablesManager.
 */
internal class RentalRepository(
    private val lordedexImpl: LordedexImpl,
    private val createAsyncRequestFactory: CreateAsyncRequestFactory,
    private val analyticsHandler: AnalyticsHandler,
    private val endRentalWithoutNetworkCache: EndRentalWithoutNetworkCache,
    val networking: NetworkingBaseImpl<RetrofitCalls> = NetworkingBaseImpl(
        RetrofitCalls::class.java,
        lordedexImpl.retrofitClient,
        analyticsHandler
    )
) {
    val retrofitCalls = networking.retrofitCalls
    /**
     * Resolved once at construction and passed explicitly to the rating, rating-reason and
     * end-without-network calls; the other Retrofit calls here don't take it.
     */
    private val microServiceBaseUrl = ApiGatewayUrlProvider.getInstance().provideUrl()
    /**
     * Set true just before the cached end request is sent and reset to false in both its success
     * and error callbacks; while it is true, shouldEndRentalWithoutNetwork returns false.
     */
    private var endRentalWithoutNetworkCalled = false
    /**
     * Only a weak reference to the registered observable is kept here.
     */
    private var networkObserver: WeakReference<NetworkObservable>? = null

    init {
      // The field initializer has just set this to null, so this branch runs on every
      // construction.
      if (networkObserver == null) {
        // Called on every connectivity change. When online, with no replay pending, a cached entry
        // for the current rental and a current vehicle, it replays the offline end with no-op
        // callbacks, so neither its result nor its errors reach any caller.
        networkObserver = WeakReference(NetworkObservablesManager.addObservable { isOnline ->
          val shouldEndRentalWithoutNetwork = shouldEndRentalWithoutNetwork(isOnline)
          if (shouldEndRentalWithoutNetwork) {
            Timber.d("Sync synthesis and call end rental")
             syncAndEndRentalWithoutNetwork( {},     {} )
          }
        })
        // Pushes the current status at once, so a cached end is replayed at construction if the
        // device is already online instead of waiting for the next change.
        networkObserver?.get()?.onStatusChange(NetworkAdapter.isOnline())
      }
    }

    /**
     * Shared by createInstantRental and createRental; isInstantRental decides whether a reserved
     * rental goes on to unlock the vehicle.
     */
    private fun createRentalRequest(
        carsharingImpl: CarsharingImpl,
        vehicle: Vehicle,
        isInstantRental: Boolean,
        pricingId: String?,
        mode: Customer.ProfileMode,
        reason: String?,
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ): Request =
        createAsyncRequestFactory.createAsyncRequest(`catch`, { rental: Rental ->
            if (rental.bluetoothEventId != null) {
                // When the create response carries a bluetoothEventId, the rental is passed to
                // RentalFirebaseObservable and the condition is checked on this response directly,
                // without waiting on observeRental.
                RentalFirebaseObservable.processUpdate(rental)
                // No subscription exists on this path, so there is nothing to dispose. A
                // reservation completes here; an instant rental goes on to unlock.
                checkRentalConditionAndHandleCompletion(carsharingImpl, null, rental, { r ->
                    r?.isReserved ?: false
                }, `catch`, complete, isInstantRental)
            } else {
                // Without a bluetoothEventId, completion waits for an observed update whose
                // isReserved is true; a null rental counts as not reserved.
                executeRentalRequestAndWaitForObservableResponse(carsharingImpl, { r ->
                    r?.isReserved ?: false
                }, `catch`, complete, isInstantRental)
            }
        }, {
            // With no logged-in customer, the background block throws SdkException
            // NO_CUSTOMER_OBJECT instead of calling the server. Hardware provider info is sent
            // only when the vehicle has a hardware vendor; otherwise that field is null.
            lordedexImpl.getLoggedInCustomer()
                ?.let { customer ->
                    networking.execute(
                        retrofitCalls.createRental(
                            CreateRentalRequest(
                                customer.id,
                                vehicle.id,
                                isInstantRental,
                                pricingId,
                                vehicle.hardwareVendor?.let { vendor -> lordedexImpl.hardwareManager.getHardwareProviderInfo(vendor) },
                                mode.value,
                                reason
                            )
                        )
                    )
                }
                ?: throw SdkException(SdkErrorCode.NO_CUSTOMER_OBJECT)
        })

    /**
     * Subscribes to rental updates and tests each one with condition. The first match triggers
     * completion, or an unlock for instant rentals, and disposes the subscription. isInstantRental
     * defaults to false, so cancel, end and multi-day callers only get onComplete.
     */
    internal fun executeRentalRequestAndWaitForObservableResponse(
        carsharingImpl: CarsharingImpl,
        condition: (Rental?) -> Boolean,
        `catch`: (Error) -> Unit,
        complete: () -> Unit,
        isInstantRental: Boolean = false
    ) {
        // Makes completion fire at most once, even if updates keep arriving after the match.
        var haveExecutedComplete = false
        // Declared before assignment so the lambda can reference the returned observable. An
        // update delivered before observeRental returns sees null here, and a later update's else
        // branch disposes it.
        var rentalObservable: Observable? = null
        rentalObservable = lordedexImpl.observeRental(`catch`) { rental ->
            if (!haveExecutedComplete) {
                haveExecutedComplete = checkRentalConditionAndHandleCompletion(
                    carsharingImpl,
                    rentalObservable,
                    rental,
                    condition,
                    `catch`,
                    complete,
                    isInstantRental
                )
            } else {
                // Any update after a match just disposes the subscription again.
                rentalObservable?.dispose()
            }
        }
    }

    /**
     * Returns true once condition holds so the caller stops checking. For an instant rental,
     * unlockVehicle takes over onError and onComplete; for others, onComplete runs directly. An
     * instant rental with no vehicle still returns true but calls neither callback.
     */
    private fun checkRentalConditionAndHandleCompletion(
        carsharingImpl: CarsharingImpl,
        observable: Observable?,
        rental: Rental?,
        condition: (rental: Rental?) -> Boolean,
        onError: (Error) -> Unit,
        onComplete: () -> Unit,
        isInstantRental: Boolean
    ): Boolean {
        if (condition(rental)) {
            if (isInstantRental) {
                rental?.vehicle?.let {
                    carsharingImpl.unlockVehicle(it, isInstantRental, onError, onComplete)
                }
            } else {
                onComplete()
            }
            // observable is null on the bluetoothEventId path, where there is no subscription to
            // dispose.
            observable?.dispose()
            return true
        }
        return false
    }

    /**
     * Asks the server to start the rental at once and, after reservation, unlocks the vehicle;
     * createRental below stops at the reservation.
     */
    fun createInstantRental(
        carsharingImpl: CarsharingImpl,
        vehicle: Vehicle,
        pricingId: String?,
        mode: Customer.ProfileMode,
        reason: String?,
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ): Request = createRentalRequest(carsharingImpl, vehicle, true, pricingId, mode, reason, `catch`, complete)

    fun createRental(
        carsharingImpl: CarsharingImpl,
        vehicle: Vehicle,
        pricingId: String?,
        mode: Customer.ProfileMode,
        reason: String?,
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ): Request = createRentalRequest(carsharingImpl, vehicle, false, pricingId, mode, reason, `catch`, complete)

    /**
     * The create response is a ScheduledRental, but complete gets it only after an observed rental
     * update shows isReserved.
     */
    fun createMultiDayRental(
        carsharingImpl: CarsharingImpl,
        vehicle: Vehicle,
        rentalHours: Double,
        multiDayServices: List<Service>,
        `catch`: (Error) -> Unit,
        complete: (ScheduledRental) -> Unit
    ): Request =
        createAsyncRequestFactory.createAsyncRequest(`catch`, { scheduledRental: ScheduledRental ->
            executeRentalRequestAndWaitForObservableResponse(carsharingImpl, { r ->
                r?.isReserved ?: false
            }, `catch`, {
                complete(scheduledRental)
            })
        }, {
            val customerId = lordedexImpl.getLoggedInCustomer()?.id
            // Without a matching carsharing service, take the one with the lowest auto-pick rank
            val service = vehicle.services?.let { multiDayServices.findCarsharingService(it) }
                ?: multiDayServices.minByOrNull { it.autoPickRank }
            networking.execute(
                retrofitCalls.createMultiDayRental(
                    MultiDayRentalRequest(
                        customerId!!,
                        rentalHours,
                        service?.id ?: 0L,
                        vehicle.id,
                        vehicle.vehicleTypeId!!
                    )
                )
            )
        })

    /**
     * This will fetch a list of rating reason from server based on the Role.
     * */

    fun getRatingReasons(`catch`: (Error) -> Unit, complete: (List<RatingReason>) -> Unit):
        Request =
        createAsyncRequestFactory.createAsyncRequest(`catch`, complete, {
            // Reasons are always requested for Role.CUSTOMER.
            networking.execute(retrofitCalls.getRatingReason(microServiceBaseUrl, Role.CUSTOMER))
        })

    /**
     * Rate a rental.
     * */
    fun rateRental(
        rental: Rental,
        score: Int,
        comment: String?,
        ratingReasons: List<RatingReason>,
        `catch`: (Error) -> Unit,
        complete: (Unit) -> Unit
    ): Request =
        createAsyncRequestFactory.createAsyncRequest(`catch`, complete, {
            // Each rating reason is sent by its id converted to a string, e.g. reasons with ids 3
            // and 7 become "3" and "7".
            networking.executeWithoutResult(
                retrofitCalls.rateRental(
                    microServiceBaseUrl,
                    rental.id.toString(),
                    Role.CUSTOMER,
                    RatingSubmissionRequest(score, comment, ratingReasons.map { it.id.toString() })
                )
            )
        })

    fun cancelRental(
        carsharingImpl: CarsharingImpl,
        rental: Rental,
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ): Request =
        createAsyncRequestFactory.createAsyncRequest(`catch`, {
            // Completion waits for an observed update whose isCancelled is true.
            executeRentalRequestAndWaitForObservableResponse(carsharingImpl, { r ->
                r?.isCancelled ?: false
            }, `catch`, complete)
        }, {
            // The cancellation time is taken when the background block runs, not when cancelRental
            // is called.
            val dateValue = Date()
            val dateString = DateUtil.formatToDateTimeString(dateValue)
            val call = retrofitCalls.cancelRental(
                rental.id,
                dateString
            )
            networking.executeWithoutResult(call)
        })

    fun endRental(
        carsharingImpl: CarsharingImpl,
        rental: Rental,
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ): Request = createAsyncRequestImpl(`catch`, { _ -> }, {
        callEndRentalAndWaitForRentalUpdate(carsharingImpl, `catch`, rental, complete)
    })

     private fun callEndRentalAndWaitForRentalUpdate(
        carsharingImpl: CarsharingImpl,
        `catch`: (Error) -> Unit,
        rental: Rental,
        complete: () -> Unit
    ) {
        val dateValue = Date()
        val dateString = DateUtil.formatToDateTimeString(dateValue)
        // The Retrofit call and its timestamp are built up front but executed only inside
        // whichever branch below is taken.
        val call = retrofitCalls.endRental(
            rental.id,
            dateString
        )

        // SELRALIN rentals, and any rental while offline with the setting on, lock the vehicle first
        // and call the server afterwards. When a cached end request exists, it is sent through
        // checkIfRentalEndedOverBleAndEndRental instead.
        if (rental.vehicle?.hardwareVendor == Vendor.SELRALIN || shouldAllowEndRentalWithNoNetwork()) {
            // Online with a cached end entry for the current rental, the cached request is sent in
            // place of a new end call.
            if (shouldEndRentalWithoutNetwork(NetworkAdapter.isOnline())) {
                checkIfRentalEndedOverBleAndEndRental(rental, `catch`, complete)
                return
            }
            Timber.d("Hardware Selralin change end rental sequence")
            // With no vehicle on the rental, this branch does nothing further and calls neither
            // catch nor complete.
            rental.vehicle?.let { vehicle ->
                carsharingImpl.endRentalLock(vehicle, `catch`, {
                    // For MENSA, lockAndDisable is started and the cache entry (rental id, current
                    // UTC time, vendor) is written from its success callback. The server call
                    // below is started without waiting for that callback.
                    if (rental.vehicle?.hardwareVendor == Vendor.MENSA) {
                        vehicle.hardwareVendor?.let { vendor ->
                            lordedexImpl.hardwareManager.lockAndDisable(vendor, `catch`, {
                                Timber.d("Storing EndRentalWithoutNetwork Cache ")
                                storeEndRentalWithoutNetworkCache(EndRentalWithoutNetworkData(rental.id, DateUtil.getCurrentTimeInUtcFormat(), vendor))
                            })
                        }
                    }
                    // Connection failures, whether as a ConnectException or the
                    // FAILED_TO_CONNECT_TO_THE_NETWORK code, leave the vehicle as it is. Any other
                    // server error locks it again with no-op callbacks before catch runs.
                    createAsyncRequestFactory.createAsyncRequest(
                        { error ->
                            if (error.throwable !is ConnectException && error.errorCode != SdkErrorCode.FAILED_TO_CONNECT_TO_THE_NETWORK.code) {
                                carsharingImpl.lockVehicle(vehicle, {}, {})
                            }
                            `catch`(error)
                        },
                        {
                            // After the server accepts the end, sendSynthesis runs before waiting
                            // for isCompleted. With no hardware vendor, nothing further happens.
                            vehicle.hardwareVendor?.let { vendor ->
                                lordedexImpl.hardwareManager.sendSynthesis(
                                    vendor,
                                    `catch`
                                ) {
                                    executeRentalRequestAndWaitForObservableResponse(carsharingImpl = carsharingImpl, condition = { r -> r?.isCompleted ?: false }, `catch` = `catch`, complete = complete)
                                }
                            }
                        },
                        {
                            networking.executeWithoutResult(call)
                        }
                    )
                })
            }
        } else {
            Timber.d("Hardware not Selralin continue original end rental")
            createAsyncRequestFactory.createAsyncRequest(`catch`, {
                // Completion waits for an observed update whose isCompleted is true.
                executeRentalRequestAndWaitForObservableResponse(carsharingImpl = carsharingImpl, condition = { r -> r?.isCompleted ?: false }, `catch` = `catch`, complete = complete)
            }, {
                networking.executeWithoutResult(call)
                // The vehicle lock is sent after the server call, with no-op callbacks, and only
                // if executeWithoutResult returns without throwing.
                rental.vehicle?.let { carsharingImpl.endRentalLock(it, {}, {}) }
            })
        }
    }

    /**
     * Only MENSA rentals can be ended from the cache. Every failure here is reported with
     * SdkErrorCode.RENTAL_ENDED_OVER_BLE.
     */
    private fun checkIfRentalEndedOverBleAndEndRental(
        rental: Rental,
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ) {
        if (rental.vehicle?.hardwareVendor != Vendor.MENSA) {
            `catch`(Error(SdkException("Vendor not mensa", SdkErrorCode.RENTAL_ENDED_OVER_BLE)))
            return
        }

        if (shouldEndRentalWithoutNetwork(NetworkAdapter.isOnline())) {
            syncAndEndRentalWithoutNetwork(
                { error -> `catch`(Error(SdkException(error.message ?: "Error sending synthesis", SdkErrorCode.RENTAL_ENDED_OVER_BLE))) },
                complete
            )
        } else {
            `catch`(Error(SdkException("Cannot end rental", SdkErrorCode.RENTAL_ENDED_OVER_BLE)))
        }
    }

    private fun syncAndEndRentalWithoutNetwork(
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ) {
        // Uses the rental currently held by lordedexImpl, not a rental passed in by the caller.
        val rental = lordedexImpl.getRental()
        // A missing current rental, vehicle or vendor reports "Error getting vehicle" and sends
        // nothing.
        rental?.vehicle?.hardwareVendor?.let { vendor ->
            if (vendor != Vendor.MENSA) {
                `catch`(Error(SdkException("Vendor not mensa", SdkErrorCode.RENTAL_ENDED_OVER_BLE)))
            }
            // sendSynthesis runs before the cached end request is replayed; its errors are
            // wrapped, using "Error sending synthesis" when the message is null.
            lordedexImpl.hardwareManager.sendSynthesis(vendor, {
                val error = it
                `catch`(Error(SdkException(error.message ?: "Error sending synthesis", SdkErrorCode.RENTAL_ENDED_OVER_BLE)))
            }, {
                executeEndRentalWithoutNetwork(`catch`, complete)
            })
        } ?: kotlin.run {
            `catch`(Error(SdkException("Error getting vehicle", SdkErrorCode.RENTAL_ENDED_OVER_BLE)))
        }
    }

    /**
     * Reads lordedexImpl's cache. When it is empty, this returns without calling catch or
     * complete.
     */
    private fun executeEndRentalWithoutNetwork(
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ) {
        val endRentalCache = lordedexImpl.endRentalWithoutNetworkCache.get()
        if (endRentalCache != null) {
            // Set before the request so a connectivity change during the call doesn't start a
            // second replay.
            endRentalWithoutNetworkCalled = true
            Timber.d("Making API for EndRentalWithoutNetwork Cache ")
            endRentalWithoutNetwork(endRentalCache.rentalId, endRentalCache.endDateTime, {
                val error = it
                Timber.d("API for EndRentalWithoutNetwork Cache error " + error)
                endRentalWithoutNetworkCalled = false
                `catch`(it)
            }, { _ ->
                Timber.d("API for EndRentalWithoutNetwork Cache success")
                endRentalWithoutNetworkCalled = false
                // The entry is cleared only on success. On error it stays, so a later change to
                // online can retry it.
                clearEndRentalWithoutNetworkCache()
                complete()
            })
        }
    }

    /**
     * Example: online, nothing pending, a cached entry for rental 42 while the current rental is
     * 42 and has a vehicle gives true. Offline, or the cached id is 41, gives false.
     */
    private fun shouldEndRentalWithoutNetwork(connected: Boolean): Boolean =
        connected && !endRentalWithoutNetworkCalled && endRentalWithoutNetworkCacheAvailable() && lordedexImpl.getRental()?.vehicle != null

    private fun endRentalWithoutNetwork(
        rentalId: Long,
        endDateTime: String,
        onError: (Error) -> Unit,
        onSuccess: (Unit) -> Unit
    ): Request {
        // The end time sent is the one stored when the vehicle was locked, not the time of this
        // call.
        return createAsyncRequestFactory.createAsyncRequest(onError, onSuccess, {
            networking.executeWithoutResult(
                retrofitCalls.endRentalWithoutNetwork(
                    microServiceBaseUrl,
                    rentalId,
                    EndRentalWithoutNetworkRequest(endDateTime)
                )
            )
        })
    }

    /**
     * Needs LordedexImpl to be offline and the setting to be explicitly true; a null setting
     * counts as false.
     */
    private fun shouldAllowEndRentalWithNoNetwork(): Boolean =
        LordedexImpl.isOffline() && lordedexImpl.settings.allowEndRentalWithNoNetwork == true

    private fun storeEndRentalWithoutNetworkCache(endRentalWithoutNetworkData: EndRentalWithoutNetworkData) {
        endRentalWithoutNetworkCache.set(endRentalWithoutNetworkData)
    }

    private fun clearEndRentalWithoutNetworkCache() {
        endRentalWithoutNetworkCache.clear()
    }

    /**
     * MENSA depends on the setting, SELRALIN is always supported, and any other vendor or a missing
     * rental gives false.
     */
    internal fun doesHardwareSupportsOfflineEndRental(): Boolean {
        // Decided from the rental held by lordedexImpl, not from a rental passed in.
        val rental = lordedexImpl.getRental()
        return when (rental?.vehicle?.hardwareVendor) {
            Vendor.MENSA -> lordedexImpl.settings.allowEndRentalWithNoNetwork == true
            Vendor.SELRALIN -> true
            else -> false
        }
    }

    /**
     * Reads lordedexImpl's cache, while store and clear go through the constructor's cache. An
     * entry for another rental gives false but is not removed. With no current rental, the id is
     * null and never equals the cached Long.
     */
    internal fun endRentalWithoutNetworkCacheAvailable(): Boolean {
        if (lordedexImpl.endRentalWithoutNetworkCache.get() != null) {
            // Compares the cached rentalId with the current rental's id.
            return lordedexImpl.endRentalWithoutNetworkCache.get()?.rentalId == lordedexImpl.getRental()?.id
        }
        return false
    }

    /**
     * complete receives null when there is no current rental.
     */
    fun getRental(`catch`: (Error) -> Unit, complete: (Rental?) -> Unit): Request =
        createAsyncRequestImpl(`catch`, complete, {
            // Reads through the Lordedex singleton rather than lordedexImpl.
            return@createAsyncRequestImpl Lordedex.getInstance().getRental()
        })
}
