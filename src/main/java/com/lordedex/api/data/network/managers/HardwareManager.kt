/*
 * Wraps a vehicle-hardware SDK client, created from the Android context, for the rest of the app.
 * initialize starts an SDK session with the vendors switched on in GlobalConfig, plus the base
 * URL, environment token, analytics and cache adapters. authenticate pairs with a code and then
 * subscribes to the current rental, binding and sending data to its hardware while it is in
 * progress and fetching config otherwise. The rental subscription is the one piece of shared
 * state: authenticate replaces it and a successful deAuthenticate disposes it. The remaining
 * methods map the app's Vendor to the SDK vendor and wrap SDK errors in Error for the caller's
 * callbacks.
 */
package com.lordedex.api.data.network.managers

import android.content.Context

import app.vehicle.VehicleClient

import com.lordedex.api.GlobalConfig
import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.analytics.hardwareanalytics.HardwareAnalyticsImpl
import com.lordedex.api.impl.enums.Vendor
import com.lordedex.api.impl.enums.mapToHardwareSDKVendor
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.interfaces.cache.generic.GenericCacheManager
import com.lordedex.api.interfaces.cache.generic.HardwareSDKCacheManager

import timber.log.Timber

class HardwareManager(
    context: Context,
    val config: GlobalConfig,
    val baseURL: String,
    val environmentToken: String,
    val analyticsHandler: AnalyticsHandler,
    val genericCacheManager: GenericCacheManager
) {

    /**
     * Created once with the manager; every method below goes through this same client.
     */
    val hardwareProvidersManager = VehicleClient.createClient(context)

    /**
     * Null until the first authenticate; holds the live rental subscription so it can be disposed
     * later.
     */
    private var rentalObservable: Observable? = null

    fun initialize() {
        // The SDK Vendor is fully qualified because the app's own Vendor enum is imported under
        // the same simple name.
        val vendorList = mutableListOf<com.lordedex.hardwaresdk.core.enums.Vendor>()

        // Each flag must equal true exactly, so a missing or non-Boolean value leaves that vendor
        // out; with only MENSA and TELTONIKA_FM enabled the list is [MENSA, TELTONIKA_FM], in this
        // fixed order, and with none enabled an empty list is passed.
        if (config.getConfig("IS_OTAKEYS_ENABLED") == true) {
            vendorList.add(com.lordedex.hardwaresdk.core.enums.Vendor.OTAKEYS)
        }
        if (config.getConfig("IS_MENSA_ENABLED") == true) {
            vendorList.add(com.lordedex.hardwaresdk.core.enums.Vendor.MENSA)
        }
        if (config.getConfig("IS_SELRALIN_ENABLED") == true) {
            vendorList.add(com.lordedex.hardwaresdk.core.enums.Vendor.SELRALIN)
        }
        if (config.getConfig("IS_INVERS_CLOUDBOXX_ENABLED") == true) {
            vendorList.add(com.lordedex.hardwaresdk.core.enums.Vendor.INVERS_CLOUDBOXX)
        }
        if (config.getConfig("IS_TELTONIKA_FM_ENABLED") == true) {
            vendorList.add(com.lordedex.hardwaresdk.core.enums.Vendor.TELTONIKA_FM)
        }

        if (config.getConfig("IS_CONTINENTAL_ACCM_ENABLED") == true) {
            vendorList.add(com.lordedex.hardwaresdk.core.enums.Vendor.CONTINENTAL_ACCM)
        }

        // Both outcomes are only logged; the caller gets no signal of success or failure.
        hardwareProvidersManager.apply {
            startSession(
                vendors = vendorList,
                baseURL = baseURL,
                environmentToken = environmentToken,
                analytics = HardwareAnalyticsImpl(analyticsHandler),
                cacheManager = HardwareSDKCacheManager(genericCacheManager),
                errorListener = {
                    Timber.d("Initialize error ${it.message}")
                },
                action = {
                    Timber.d("Hardware provider manager initialized")
                }
            )
        }
    }

    /**
     * pairingCode is passed on even when null, and the pairing result is only logged.
     */
    fun authenticate(authorizationToken: String, pairingCode: String?) {
        hardwareProvidersManager.pairWithCode(
            authorizationToken,
            pairingCode,
            { error ->
                Timber.e(error, "Error authenticating hardwares")
            },
            {
                Timber.d("Hardware authentication successful")
            }
        )

        // Enables the rented vehicle's hardware while the rental is in progress, otherwise disables it
        rentalObservable?.dispose()
        // Disposing the old subscription first stops repeated authenticate calls from leaving
        // several observers acting on the same rental; observation errors are ignored.
        rentalObservable = Lordedex.getInstance().observeRental(
            onError = {},
            onSuccess = {
                if (it != null) {
                    val vehicle = it.vehicle
                    val hardwareVendor = vehicle?.hardwareVendor
                    val bluetoothEventId = it.bluetoothEventId

                    // A null rental, or one missing its vehicle, hardware vendor or
                    // bluetoothEventId, leads to no hardware call at all.
                    if (vehicle != null && hardwareVendor != null && bluetoothEventId != null) {
                        if (it.isInProgress) {
                            // The rental id is sent as a string, and a null VIN becomes an empty
                            // string.
                            hardwareProvidersManager.bindDevice(
                                vehicle.id,
                                hardwareVendor.mapToHardwareSDKVendor(),
                                it.id.toString(),
                                vehicle.vin ?: ""
                            )

                            hardwareProvidersManager.sendData(
                                vehicle.id,
                                hardwareVendor.mapToHardwareSDKVendor(),
                                bluetoothEventId,
                                {
                                    Timber.e(it.error, "Error enabling vehicle")
                                },
                                {
                                    Timber.d("Vehicle enabled")
                                }
                            )
                        } else {
                            hardwareProvidersManager.fetchConfig(
                                hardwareVendor.mapToHardwareSDKVendor(),
                                bluetoothEventId,
                                {
                                    Timber.e(it.error, "Error disabling vehicle")
                                },
                                {
                                    Timber.d("Vehicle disabled")

                                    // Disconnect happens only when isCancelled or isCompleted is
                                    // true; any other state that is not in progress leaves the
                                    // vendor connected.
                                    if (it.isCancelled || it.isCompleted) {
                                        hardwareProvidersManager.disconnect(
                                            hardwareVendor.mapToHardwareSDKVendor()
                                        )
                                    }
                                }
                            )
                        }
                    }
                }
            }
        )
    }

    fun deAuthenticate() {
        // Only the success path disposes the rental subscription; the field keeps the disposed
        // reference, which the next authenticate disposes again before replacing it.
        hardwareProvidersManager.connect(
            { error ->
                Timber.e(error, "Error deauthenticating hardwares")
            },
            {
                Timber.d("Hardware de-authentication successful")

                rentalObservable?.dispose()
            }
        )
    }

    fun observeBleConnection(bleConnectionChanged: (Boolean) -> Unit) {
        // Forwards every Boolean the SDK reports to the caller's callback.
        hardwareProvidersManager.observeBleConnection {
            bleConnectionChanged.invoke(it)
        }
    }

    /**
     * Returns the SDK's map for the mapped vendor as is.
     */
    fun getHardwareProviderInfo(vendor: Vendor): Map<String, String> =
        hardwareProvidersManager.getDeviceInfo(vendor.mapToHardwareSDKVendor())

    /**
     * shouldClear and complete go to the SDK as given; only the error is rewrapped as
     * Error(it.error).
     */
    fun lock(vendor: Vendor, vehicleId: Long, `catch`: (Error) -> Unit, complete: () -> Unit, shouldClear: Boolean) {
        hardwareProvidersManager.sendRequest(
            vendor.mapToHardwareSDKVendor(),
            vehicleId,
            {
                `catch`.invoke(Error(it.error))
            },
            complete,
            shouldClear
        )
    }

    /**
     * Same pattern as lock, with the vehicle id placed before the vendor in this SDK call.
     */
    fun unlock(vendor: Vendor, vehicleId: Long, `catch`: (Error) -> Unit, complete: () -> Unit) {
        hardwareProvidersManager.requestStatus(
            vehicleId,
            vendor.mapToHardwareSDKVendor(),
            {
                `catch`.invoke(Error(it.error))
            },
            complete
        )
    }

    /**
     * No vehicle id is involved; only the vendor, the error wrapper and complete are passed.
     */
    fun sendSynthesis(vendor: Vendor, `catch`: (Error) -> Unit, complete: () -> Unit) {
        hardwareProvidersManager.resetDevice(
            vendor.mapToHardwareSDKVendor(),
            {
                `catch`.invoke(Error(it.error))
            },
            complete
        )
    }

    /**
     * Takes only the vendor, the wrapped error callback and complete.
     */
    fun lockAndDisable(vendor: Vendor, `catch`: (Error) -> Unit, complete: () -> Unit) {
        hardwareProvidersManager.startPairing(
            vendor.mapToHardwareSDKVendor(),
            {
                `catch`.invoke(Error(it.error))
            },
            complete
        )
    }

    /**
     * Makes the same SDK call as the non-in-progress branch of authenticate but never disconnects,
     * and it both logs the error and forwards it.
     */
    fun disableVehicle(hardwareVendor: Vendor, bluetoothEventId: String, `catch`: (Error) -> Unit, complete: () -> Unit) {
        hardwareProvidersManager.fetchConfig(
            hardwareVendor.mapToHardwareSDKVendor(),
            bluetoothEventId,
            {
                Timber.e(it.error, "Error disabling vehicle")
                `catch`.invoke(Error(it.error))
            },
            {
                Timber.d("Vehicle disabled")
                // complete runs only on success; an error goes to catch.
                complete.invoke()
            }
        )
    }
}
