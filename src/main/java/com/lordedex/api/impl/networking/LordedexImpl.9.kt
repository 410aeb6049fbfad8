package com.lordedex.api.impl.networking

import android.content.Context

import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.analytics.Analytics
import com.lordedex.api.analytics.interfaces.models.AnalyticsData
import com.lordedex.api.ble.BluetoothObservable
import com.lordedex.api.ble.bluetooth.BluetoothManager
import com.lordedex.api.ble.receiver.BluetoothStateReceiver
import com.lordedex.api.data.network.managers.AuthenticationManager
import com.lordedex.api.domain.userprofile.UpdateUserProfileModel
import com.lordedex.api.impl.observables.AppAuthExpiredObservable
import com.lordedex.api.impl.observables.LocationObservable
import com.lordedex.api.impl.requests.RegistrationUserInfoStepRequest
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.interfaces.Request
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.offline.NetworkObservable
import com.lordedex.api.offline.NetworkObservablesManager
import com.lordedex.api.offline.objectcache.CarsharingServiceResponseCache
import com.lordedex.api.offline.objectcache.MarketCache
import com.lordedex.api.offline.objectcache.ServicesCache
import com.lordedex.api.utils.RequestBuilderEmpty
import com.lordedex.api.utils.action
import com.lordedex.api.utils.`catch`
import com.lordedex.api.utils.complete
import com.lordedex.api.utils.error.exception.SdkException
import kotlinx.coroutines.CoroutineScope

open class LordedexImpl : NetworkingBaseImpl<RetrofitCalls>(), Lordedex {

    private val servicesCache: ServicesCache
    private val carsharingServiceResponseCache: CarsharingServiceResponseCache
    private val lordedexScope: CoroutineScope
    private val marketCache: MarketCache
    private val authenticationManager: AuthenticationManager

    ///////////////////
    // Miscellaneous
    ///////////////////

    override fun updateProfile(context: Context,
                               updateUserProfileModel: UpdateUserProfileModel,
                               `catch`: (Error) -> Unit,
                               complete: () -> Unit): Request {
        val builder = RequestBuilderEmpty()
        // The request runs in lordedexScope, so it is tied to that scope's lifetime rather than
        // the caller's.
        builder.coroutineScope = lordedexScope
        builder.action {
            // This one-argument call resolves to another updateProfile overload, not back to this
            // method, so it does not recurse.
            updateProfile(updateUserProfileModel)
        }
        // Errors from the action go to the caller's catch, and success ends in complete.
        builder.`catch`(`catch`)
        builder.complete(complete)
        return builder.build()
    }

    override fun logout(context: Context) {
        // Signs out first, then empties the rental, market, services and carsharing caches so that
        // no cached data from this session is served afterwards.
        authenticationManager.logOut(context)
        rentalCache.clear()
        marketCache.clear()
        servicesCache.clear()
        carsharingServiceResponseCache.clear()
    }

    ///////////////////
    // Sign Up
    ///////////////////

    override fun signUp(context: Context,
                        registrationUserInfoStepRequest: RegistrationUserInfoStepRequest,
                        `catch`: (Error) -> Unit,
                        complete: () -> Unit): Request {
        val builder = RequestBuilderEmpty()
        builder.coroutineScope = lordedexScope
        builder.action {
            // The two-argument signUp is a different overload from this one, so this is not
            // recursion.
            signUp(context, registrationUserInfoStepRequest)
        }
        builder.`catch`(`catch`)
        builder.complete(complete)
        return builder.build()
    }

    /**
     * HTTP status codes as Int values, for example UNAUTHORIZED.code is 401.
     */
    enum class HttpResponse(val code: Int) {
        UNAUTHORIZED(401),
        FORBIDDEN(403),
        SERVER_ERROR(500),
    }

    ///////////////////
    // Companion
    ///////////////////

    companion object {

        /**
         * Used to start observing our Bluetooth events.
         *
         * @param catch Called on errors.
         * @param update Called when there is something to update
         * @return The registered observable, already given the current Bluetooth state
         */
        fun observeBluetooth(`catch`: (Error) -> Unit,
                             update: (Boolean) -> Unit,
                             bluetoothStateReceiver: BluetoothStateReceiver = BluetoothStateReceiver.getInstance(),
                             bluetoothManager: BluetoothManager = BluetoothManager): Observable {
            // Defaults use the shared receiver and manager; passing others lets callers supply
            // their own. The new observable is sent the current Bluetooth state before being
            // returned.
            return bluetoothStateReceiver.addObservable(`catch`, update).also {
                it.onStatusChange(bluetoothManager.isBluetoothEnabled)
            }
        }

        /**
         * Called to get if Bluetooth is turned on or off.
         *
         * @return True if Bluetooth is enabled. False otherwise.
         */
        fun isBluetoothEnabled(): Boolean {
            return BluetoothManager.isBluetoothEnabled
        }

        /**
         * Returns whether or not network is unavailable
         * @return true if offline, false otherwise
         */
        fun isOffline(): Boolean {
            // This is the negation of isOnline, so the two never both return true.
            return !NetworkAdapter.isOnline
        }

        /**
         * Returns whether or not network is available
         * @return true if online, false otherwise
         */
        fun isOnline(): Boolean {
            return NetworkAdapter.isOnline
        }

        /**
         * Registers [update] to be called when the app's authentication expires.
         */
        fun observeAuthExpired(update: (() -> Unit)): AppAuthExpiredObservable {
            return AuthenticationExpiredReceiver.addAppAuthObserver(update)
        }

        /**
         * This is our observer for location. It allows you to get updates on the users location
         *
         * @param catch Called on errors.
         * @param update Called when there is something to update.
         */
        fun observeLocation(`catch`: (Error) -> Unit, update: (LocationObservable, LatLng?) -> Unit): LocationObservable {
            return LocationUtil.addObservable(`catch`, update)
        }

        /**
         * Observes online and offline events of our network. True for online, False for offline.
         * The current state is passed to the observer right away.
         */
        fun observeNetwork(context: Context,
                           `catch`: (Error) -> Unit,
                           update: (Boolean) -> Unit): NetworkObservable {
            // The current online state is pushed right after registering, so the observer gets a
            // value at once instead of waiting for the next network change.
            return NetworkObservablesManager.addObservable(update).also {
                it.onStatusChange(NetworkAdapter.isOnline)
            }
        }

        @JvmStatic
        fun sendAnalytics(subcategory: String) {
            Analytics.getInstance().sendAnalytics(subcategory)
        }

        @JvmStatic
        fun sendAnalyticsError(action: String, subcategory: String, data: AnalyticsData) {
            Analytics.getInstance().sendAnalyticsError(action, subcategory, data)
        }

        @JvmStatic
        fun sendAppEventAnalytics(action: String, subcategory: String, data: Map<String, Any?>) {
            Analytics.getInstance().sendAppEventAnalytics(action, subcategory, data)
        }

        /**
         * Starts location updates.
         */
        @Throws(SdkException::class)
        fun startLocation(context: Context) {
            // This can throw SdkException, which is declared with @Throws so Java callers must
            // handle it.
            LocationUtil.startLocation(context)
        }

        /**
         * These overloads differ only in their parameters, and each passes its arguments unchanged
         * to the matching Analytics method.
         */
        @JvmStatic
        fun sendAnalytics(action: String, subcategory: String, map: Map<String, String>?) {
            Analytics.getInstance().sendAnalytics(action, subcategory, map)
        }

        @JvmStatic
        fun sendAnalytics(action: String, subcategory: String, data: AnalyticsData, map: Map<String, String>?) {
            Analytics.getInstance().sendAnalytics(action, subcategory, data, map)
        }

        @JvmStatic
        fun sendAnalytics(action: String, subcategory: String, data: Map<String, Any?>, map: Map<String, String>?) {
            Analytics.getInstance().sendAnalytics(action, subcategory, data, map)
        }
    }
}
