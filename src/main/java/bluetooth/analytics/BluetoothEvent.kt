/*
 * Models Bluetooth key and session outcomes as a sealed hierarchy and turns each one into a named
 * analytics event with a parameter map. A caller builds an event instance and calls sendAnalytics,
 * which takes the name from getEventName and the parameters from toAnalyticsParams, then hands
 * both to the handler. The companion builders all begin with a result entry of success or failure.
 * They then add an optional error message and codes, a trimmed event id, a non-blank rental id and
 * a positive vehicle id. Both when expressions must cover every subclass, so a new event needs a
 * branch in each.
 */
package bluetooth.analytics

import kc.AnalyticsParams
import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.interfaces.Error as BluetoothError
import com.lordedex.api.utils.error.exception.bluetooth.BluetoothBaseException

/**
 * A sealed class representing all possible Bluetooth related user events.
 */
sealed class BluetoothEvent {
    // Enable Key //
    class EnableKey(val bluetoothEventId: String, val rentalId: String) : BluetoothEvent()
    /**
     * Failure variants mostly share the success event name and differ only in the result
     * parameter, which createErrorParams sets to failure.
     */
    class EnableKeyFailure(val bluetoothEventId: String, val rentalId: String, val bluetoothError: BluetoothError) : BluetoothEvent()

    // Connected To Car //
    class ConnectedToCar(val vehicleId: Long, val bluetoothEventId: String, val rentalId: String) : BluetoothEvent()
    /**
     * There is no vehicleId here, so this goes through createFailureParams and its parameters
     * never include vehicle_id, though the success variant's do.
     */
    class ConnectedToCarFailure(val bluetoothEventId: String, val rentalId: String, val bluetoothError: BluetoothError) : BluetoothEvent()

    // Connecting To Car //
    class ConnectingToCar(val vehicleId: Long, val bluetoothEventId: String, val rentalId: String) : BluetoothEvent()

    // Disconnected From Car //
    class DisconnectedFromCar(val vehicleId: Long, val bluetoothEventId: String, val rentalId: String) : BluetoothEvent()

    // Scan //
    class Scan(val bluetoothEventId: String, val rentalId: String) : BluetoothEvent()
    class ScanFailure(val bluetoothEventId: String, val rentalId: String, val bluetoothError: BluetoothError) : BluetoothEvent()

    // Lock //
    class Lock2(val vehicleId: Long, val bluetoothEventId: String, val rentalId: String) : BluetoothEvent()
    /**
     * Lock and unlock failures keep the vehicle id, via createFailureParamsWithVehicle.
     */
    class LockFailure(val vehicleId: Long, val bluetoothEventId: String, val rentalId: String, val bluetoothError: BluetoothError) : BluetoothEvent()

    // Unlock //
    class Unlock(val vehicleId: Long, val bluetoothEventId: String, val rentalId: String) : BluetoothEvent()
    class UnlockFailure(val vehicleId: Long, val bluetoothEventId: String, val rentalId: String, val bluetoothError: BluetoothError) : BluetoothEvent()

    // End Rental //
    class EndRentalAndLockKey constructor() : BluetoothEvent() {
        // Must be assigned before sendAnalytics, because toAnalyticsParams reads it and reading an
        // unassigned lateinit property throws UninitializedPropertyAccessException.
        lateinit var bluetoothEventId: String
        lateinit var rentalId: String
    }
    /**
     * Same precondition as EndRentalAndLockKey: all three properties must be set before sending,
     * or toAnalyticsParams throws on the first unset one it reads.
     */
    class EndRentalAndLockKeyFailure constructor() : BluetoothEvent() {
        lateinit var bluetoothEventId: String
        lateinit var rentalId: String
        lateinit var bluetoothError: BluetoothError
    }
    // End Key //

    class EndKey(val bluetoothEventId: String, val rentalId: String) : BluetoothEvent()
    class EndKeyFailure(val bluetoothEventId: String, val rentalId: String, val bluetoothError: BluetoothError) : BluetoothEvent()

    // Switch To Key //

    class SwitchToKey(val bluetoothEventId: String, val rentalId: String) : BluetoothEvent()
    class SwitchToKeyFailure(val bluetoothEventId: String, val rentalId: String, val bluetoothError: BluetoothError) : BluetoothEvent()

    // Sync Data //

    class SyncData(val bluetoothEventId: String, val rentalId: String) : BluetoothEvent()
    /**
     * The error is reported exactly as in the other failures; only the property name differs.
     */
    class SyncDataFailure(val bluetoothEventId: String, val rentalId: String, val syncDataError: BluetoothError) : BluetoothEvent()

    // Open Session //
    class OpenSession : BluetoothEvent()
    /**
     * Session and device authorization events carry no event id or rental id, so their parameters
     * hold only the result and, for failures, the error details.
     */
    class OpenSessionFailure(val openSessionError: BluetoothError) : BluetoothEvent()

    // Close Session //
    class CloseSession : BluetoothEvent()
    /**
     * Unlike the other failure variants, this one maps to its own event name, close_session_error,
     * rather than sharing close_session.
     */
    class CloseSessionFailure(val closeSessionError: BluetoothError) : BluetoothEvent()

    // Authorize Device //
    class AuthorizeDevice : BluetoothEvent()
    class AuthorizeDeviceFailure(val authorizeDeviceError: BluetoothError) : BluetoothEvent()

    // Deauthorize Device //
    class DeauthorizeDevice : BluetoothEvent()
    class DeauthorizeDeviceFailure(val deauthorizeDeviceError: BluetoothError) : BluetoothEvent()

    // Set Bluetooth Key //
    class SetBleKey(val bluetoothEventId: String, val rentalId: String, val bluetoothError: BluetoothError) : BluetoothEvent()

    // Remove Bluetooth Key//
    class RemoveBleKey(val bluetoothEventId: String, val rentalId: String, val bluetoothError: BluetoothError) : BluetoothEvent()

    /**
     * Copies vendor details from a BluetoothBaseException into params. Because it is a private
     * member, the companion can reach it only through the BluetoothEvent receiver of
     * createErrorParams. error_code is written from errorCode.code, replacing any value already
     * under that key.
     */
    private fun <T : BluetoothBaseException> addVendorErrorParams(error: T, params: AnalyticsParams) {
        params.put(PARAM_KEY_ERROR_CODE, error.errorCode.code)
        params.put(PARAM_KEY_VENDOR, error.hwVendor.name)
        // Each vendor code is optional and is sent, converted to Int, only when non-null.
        error.vendorErrorCode?.let { params.put(PARAM_KEY_VENDOR_ERROR_CODE, it.toInt()) }
        error.additionalVendorErrorCode?.let { params.put(PARAM_KEY_ADDITIONAL_VENDOR_ERROR_CODE, it.toInt()) }
    }

    /**
     * Because this is an expression-bodied when over a sealed class, it must be exhaustive, and
     * the compiler rejects a new subclass that lacks a branch here.
     */
    private fun getEventName() = when (this) {
        is BluetoothEvent.EnableKey, is BluetoothEvent.EnableKeyFailure -> EVENT_NAME_ENABLE_KEY
        is BluetoothEvent.ConnectedToCar, is BluetoothEvent.ConnectedToCarFailure -> EVENT_NAME_CONNECTED_TO_CAR
        is BluetoothEvent.ConnectingToCar -> EVENT_NAME_CONNECTING_TO_CAR
        is BluetoothEvent.DisconnectedFromCar -> EVENT_NAME_DISCONNECTED_FROM_CAR
        is BluetoothEvent.Scan, is BluetoothEvent.ScanFailure -> EVENT_NAME_SCAN
        is BluetoothEvent.Lock2, is BluetoothEvent.LockFailure -> EVENT_NAME_LOCK
        is BluetoothEvent.Unlock, is BluetoothEvent.UnlockFailure -> EVENT_NAME_UNLOCK
        is BluetoothEvent.EndKey, is BluetoothEvent.EndKeyFailure -> EVENT_NAME_END_KEY
        is BluetoothEvent.SwitchToKey, is BluetoothEvent.SwitchToKeyFailure -> EVENT_NAME_SWITCH_TO_KEY
        is BluetoothEvent.SyncData, is BluetoothEvent.SyncDataFailure -> EVENT_NAME_SYNC_DATA
        is BluetoothEvent.OpenSession, is BluetoothEvent.OpenSessionFailure -> EVENT_NAME_OPEN_SESSION
        is BluetoothEvent.CloseSession -> EVENT_NAME_CLOSE_SESSION
        is BluetoothEvent.CloseSessionFailure -> EVENT_NAME_CLOSE_SESSION_ERROR
        is BluetoothEvent.AuthorizeDevice, is BluetoothEvent.AuthorizeDeviceFailure -> EVENT_NAME_AUTHORIZE_DEVICE
        is BluetoothEvent.DeauthorizeDevice, is BluetoothEvent.DeauthorizeDeviceFailure -> EVENT_NAME_DEAUTHORIZE_DEVICE
        is BluetoothEvent.SetBleKey -> EVENT_NAME_SET_BLE_KEY
        is BluetoothEvent.RemoveBleKey -> EVENT_NAME_REMOVE_BLE_KEY
        is BluetoothEvent.EndRentalAndLockKey, is BluetoothEvent.EndRentalAndLockKeyFailure -> EVENT_NAME_END_RENTAL_AND_LOCK_KEY
    }

    /**
     * Picks a builder per variant. Plain successes use successParams, and successes with ids use
     * createParams or createParamsWithVehicle. Failures with ids use the failure builders, and
     * session or device failures use createErrorParams alone. SetBleKey and RemoveBleKey also go
     * through createFailureParams, so their result is always failure. The extension builders get
     * this instance as their BluetoothEvent receiver.
     */
    private fun toAnalyticsParams() = when (this) {
        is BluetoothEvent.EnableKey -> createParams(bluetoothEventId, rentalId)
        is BluetoothEvent.EnableKeyFailure -> createFailureParams(bluetoothEventId, bluetoothError, rentalId)
        is BluetoothEvent.ConnectedToCar -> createParamsWithVehicle(vehicleId, bluetoothEventId, rentalId)
        is BluetoothEvent.ConnectedToCarFailure -> createFailureParams(bluetoothEventId, bluetoothError, rentalId)
        is BluetoothEvent.ConnectingToCar -> createParamsWithVehicle(vehicleId, bluetoothEventId, rentalId)
        is BluetoothEvent.DisconnectedFromCar -> createParamsWithVehicle(vehicleId, bluetoothEventId, rentalId)
        is BluetoothEvent.Scan -> createParams(bluetoothEventId, rentalId)
        is BluetoothEvent.ScanFailure -> createFailureParams(bluetoothEventId, bluetoothError, rentalId)
        is BluetoothEvent.Lock2 -> createParamsWithVehicle(vehicleId, bluetoothEventId, rentalId)
        is BluetoothEvent.LockFailure -> createFailureParamsWithVehicle(vehicleId, bluetoothEventId, bluetoothError, rentalId)
        is BluetoothEvent.Unlock -> createParamsWithVehicle(vehicleId, bluetoothEventId, rentalId)
        is BluetoothEvent.UnlockFailure -> createFailureParamsWithVehicle(vehicleId, bluetoothEventId, bluetoothError, rentalId)
        is BluetoothEvent.EndKey -> createParams(bluetoothEventId, rentalId)
        is BluetoothEvent.EndKeyFailure -> createFailureParams(bluetoothEventId, bluetoothError, rentalId)
        is BluetoothEvent.SwitchToKey -> createParams(bluetoothEventId, rentalId)
        is SwitchToKeyFailure -> createFailureParams(bluetoothEventId, bluetoothError, rentalId)
        is BluetoothEvent.SyncData -> createParams(bluetoothEventId, rentalId)
        is BluetoothEvent.SyncDataFailure -> createFailureParams(bluetoothEventId, syncDataError, rentalId)
        is BluetoothEvent.OpenSession -> successParams()
        is BluetoothEvent.OpenSessionFailure -> createErrorParams(openSessionError)
        is BluetoothEvent.CloseSession -> successParams()
        is BluetoothEvent.CloseSessionFailure -> createErrorParams(closeSessionError)
        is BluetoothEvent.AuthorizeDevice -> successParams()
        is BluetoothEvent.AuthorizeDeviceFailure -> createErrorParams(authorizeDeviceError)
        is BluetoothEvent.DeauthorizeDevice -> successParams()
        is BluetoothEvent.DeauthorizeDeviceFailure -> createErrorParams(deauthorizeDeviceError)
        is BluetoothEvent.SetBleKey -> createFailureParams(bluetoothEventId, bluetoothError, rentalId)
        is BluetoothEvent.RemoveBleKey -> createFailureParams(bluetoothEventId, bluetoothError, rentalId)
        is BluetoothEvent.EndRentalAndLockKeyFailure -> createFailureParams(bluetoothEventId, bluetoothError, rentalId)
        is BluetoothEvent.EndRentalAndLockKey -> createParams(bluetoothEventId, rentalId)
    }

    /**
     * Sends analytics for a created [BluetoothEvent]
     */
    fun sendAnalytics(analyticsHandler: AnalyticsHandler) = analyticsHandler.send(getEventName(), toAnalyticsParams().build())

    /**
     * Every builder returns a fresh AnalyticsParams, so no parameter state is shared between
     * events or sends.
     */
    companion object {
        // Base for every success builder; the failure builders start from createErrorParams
        // instead.
        private fun successParams(): AnalyticsParams =
                AnalyticsParams().apply { put(PARAM_KEY_RESULT, PARAM_VALUE_SUCCESS) }

        private fun createParams(bluetoothEventId: String, rentalId: String): AnalyticsParams = successParams().apply {
            // Only the last 10 characters are kept. For example, the 12-character id
            // "abcdefghijkl" becomes substring(2), "cdefghijkl", while an id of 10 or fewer
            // characters is sent unchanged.
            if (bluetoothEventId.length > 10) {
                // only the last 10 chars of a long event id are sent
                val trimBleEvId = bluetoothEventId.substring(bluetoothEventId.length - 10)
                put(PARAM_KEY_BLE_EVENT_ID, trimBleEvId)
            } else {
                put(PARAM_KEY_BLE_EVENT_ID, bluetoothEventId)
            }

            // isBlank is true for an empty or whitespace-only id, so such rental ids leave the key
            // out rather than sending an empty value.
            if (!rentalId.isBlank()) {
                put(PARAM_KEY_RENTAL_ID, rentalId)
            }
        }

        // Applies the same trimming and rental rules as createParams, plus the vehicle id.
        private fun createParamsWithVehicle(vehicleId: Long, bluetoothEventId: String, rentalId: String): AnalyticsParams = successParams().apply {
            if (bluetoothEventId.length > 10) {
                // only the last 10 chars of a long event id are sent
                val trimBleEvId = bluetoothEventId.substring(bluetoothEventId.length - 10)
                put(PARAM_KEY_BLE_EVENT_ID, trimBleEvId)
            } else {
                put(PARAM_KEY_BLE_EVENT_ID, bluetoothEventId)
            }

            if (!rentalId.isBlank()) {
                put(PARAM_KEY_RENTAL_ID, rentalId)
            }
            // A vehicle id of 0 or below is treated as absent and omitted.
            if (vehicleId > 0) {
                put(PARAM_KEY_VEHICLE_ID, vehicleId)
            }
        }

        // Builds the failure core that every failure builder starts from. It is declared as a
        // BluetoothEvent extension so it can call the private member addVendorErrorParams.
        private fun BluetoothEvent.createErrorParams(bluetoothError: BluetoothError): AnalyticsParams =
                AnalyticsParams()
                    .apply {
                        put(PARAM_KEY_RESULT, PARAM_VALUE_FAILURE)
                        // The throwable's message is the fallback. The elvis branch runs whenever
                        // this let yields null, which happens when message is null and otherwise
                        // depends on what put returns.
                        bluetoothError.message?.let {
                            put(PARAM_KEY_ERROR_MESSAGE, it)
                        }
                        ?: bluetoothError.throwable.message?.let {
                            put(PARAM_KEY_ERROR_MESSAGE, it)
                        }
                        // errorCode is optional; when present it is sent as an Int, and a
                        // BluetoothBaseException throwable may overwrite it below.
                        bluetoothError.errorCode?.let {
                            put(PARAM_KEY_ERROR_CODE, it.toInt())
                        }

                        (bluetoothError.throwable as? BluetoothBaseException)?.let {
                            // This runs after the error code above, so for a BluetoothBaseException the
                            // error_code key is written a second time, with errorCode.code.
                            addVendorErrorParams(it, this)
                        }
                    }

        // Builds on createErrorParams, so the result is failure and the error details are already
        // present. The event id and rental id keys do not overlap those, so nothing is
        // overwritten.
        private fun BluetoothEvent.createFailureParams(bluetoothEventId: String, bluetoothError: BluetoothError, rentalId: String): AnalyticsParams =
                createErrorParams(bluetoothError).apply {
                    // Trims with the same last-10-characters rule as createParams.
                    if (bluetoothEventId.length > 10) {
                        // only the last 10 chars of a long event id are sent
                        val trimBleEvId = bluetoothEventId.substring(bluetoothEventId.length - 10)
                        put(PARAM_KEY_BLE_EVENT_ID, trimBleEvId)
                    } else {
                        put(PARAM_KEY_BLE_EVENT_ID, bluetoothEventId)
                    }

                    if(!rentalId.isBlank()){
                        put(PARAM_KEY_RENTAL_ID, rentalId)
                    }
                }

        // Failure builder for lock and unlock. It adds vehicle_id under the same positive-only
        // rule as createParamsWithVehicle.
        private fun BluetoothEvent.createFailureParamsWithVehicle(vehicleId: Long, bluetoothEventId: String, bluetoothError: BluetoothError, rentalId: String): AnalyticsParams =
                createErrorParams(bluetoothError).apply {
                    if (bluetoothEventId.length > 10) {
                        // only the last 10 chars of a long event id are sent
                        val trimBleEvId = bluetoothEventId.substring(bluetoothEventId.length - 10)
                        put(PARAM_KEY_BLE_EVENT_ID, trimBleEvId)
                    } else {
                        put(PARAM_KEY_BLE_EVENT_ID, bluetoothEventId)
                    }

                    // Blank rental ids are omitted here, as in the success builders.
                    if(!rentalId.isBlank()){
                        put(PARAM_KEY_RENTAL_ID, rentalId)
                    }

                    // Ids of 0 or below are left out.
                    if (vehicleId > 0) {
                        put(PARAM_KEY_VEHICLE_ID, vehicleId)
                    }
                }

        // event keys //
        private const val PARAM_KEY_RESULT = "result"
        // result is the only key that every event carries, and its value is always one of these
        // two constants.
        private const val PARAM_VALUE_SUCCESS = "success"
        private const val PARAM_VALUE_FAILURE = "failure"
        private const val PARAM_KEY_ERROR_MESSAGE = "error_message"
        // Written first by createErrorParams and possibly again by addVendorErrorParams, whose
        // value wins.
        private const val PARAM_KEY_ERROR_CODE = "error_code"
        private const val PARAM_KEY_VENDOR = "vendor"
        private const val PARAM_KEY_VENDOR_ERROR_CODE = "vendor_error_code"
        private const val PARAM_KEY_ADDITIONAL_VENDOR_ERROR_CODE = "additional_vendor_error_code"
        // Values under this key are never longer than 10 characters, because every builder that
        // writes it trims longer ids.
        private const val PARAM_KEY_BLE_EVENT_ID = "ble_event_id"
        private const val PARAM_KEY_RENTAL_ID = "rental_id"
        private const val PARAM_KEY_VEHICLE_ID = "vehicle_id"

        // event names //
        private const val EVENT_NAME_ENABLE_KEY = "enable_key"
        private const val EVENT_NAME_REMOVE_BLE_KEY = "remove_ble_key"
        private const val EVENT_NAME_CONNECTED_TO_CAR = "connected_to_car"
        private const val EVENT_NAME_CONNECTING_TO_CAR = "connecting_to_car"
        private const val EVENT_NAME_DISCONNECTED_FROM_CAR = "disconnected_from_car"
        private const val EVENT_NAME_SCAN = "scan"
        private const val EVENT_NAME_LOCK = "lock"
        private const val EVENT_NAME_UNLOCK = "unlock"
        private const val EVENT_NAME_END_KEY = "end_key"
        private const val EVENT_NAME_SWITCH_TO_KEY = "switch_to_key"
        private const val EVENT_NAME_SYNC_DATA = "sync_data"
        private const val EVENT_NAME_OPEN_SESSION = "open_session"
        private const val EVENT_NAME_CLOSE_SESSION = "close_session"
        // Only CloseSessionFailure uses this; every other failure either reuses its success name
        // or has a single name.
        private const val EVENT_NAME_CLOSE_SESSION_ERROR = "close_session_error"
        private const val EVENT_NAME_SET_BLE_KEY = "set_ble_key"
        private const val EVENT_NAME_AUTHORIZE_DEVICE = "authorize_device"
        private const val EVENT_NAME_DEAUTHORIZE_DEVICE = "deauthorize_device"
        private const val EVENT_NAME_END_RENTAL_AND_LOCK_KEY = "end_rental_and_lock_key"
    }


}
