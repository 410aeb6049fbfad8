/*
 * Exposes the KAAS Bluetooth car-key SDK as callback functions for initialising, connecting,
 * opening and closing sessions, selecting a virtual key, and locking or unlocking. Each public
 * function subscribes to a KAAS RxJava Single through reactivex(), sometimes chaining a backend
 * call or a second command with flatMap. It then sends the outcome to a private handler that wraps
 * it in a LogResult or ErrorResult for ActionResultHandler. The caller's complete or catch lambda
 * travels inside that result rather than being called directly. init must run before anything
 * else, because every handler reads the lateinit fields it sets.
 */
package carkey

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import bluetooth.analytics.BluetoothEvent
import com.continental.kaas.library.KAAS
import com.continental.kaas.library.external.BleConnectionState
import com.continental.kaas.library.external.Command
import com.continental.kaas.library.external.CommandResult
import com.continental.kaas.library.external.ConnectionResult
import com.continental.kaas.library.external.OpenSessionResult
import com.continental.kaas.library.external.SelectVirtualKeyRequest
import com.continental.kaas.library.external.SessionRequest
import com.continental.kaas.library.external.SessionResponse
import com.continental.kaas.library.external.VirtualKey
import com.continental.kaas.logging.DebugTree
import com.lordedex.hardwaresdk.continentalaccm.model.ContinentalSessionToken
import com.lordedex.hardwaresdk.continentalaccm.networking.ContinentalACCMApiService
import continental.accm.ActionResult.ErrorResult
import continental.accm.ActionResult.LogResult
import continental.accm.ActionResultHandler
import com.lordedex.api.analytics.AnalyticsHandler
import auth.AuthUtils
import com.lordedex.api.utils.error.errorcode.CarKeyErrorType
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import connection.ConnectionStatus
import retrofit2.Response
import com.lordedex.api.interfaces.Error as CarKeyError
import timber.log.Timber

/**
 * A singleton, so the dependencies and the connection-state subscription below are shared by every
 * caller in the process.
 */
object ContinentalCarKeyManager {

    /**
     * These three are assigned only in init. Reading any of them earlier throws
     * UninitializedPropertyAccessException, and every handler reads analyticsHandler.
     */
    private lateinit var apiService: ContinentalACCMApiService
    private lateinit var authUtils: AuthUtils
    private lateinit var analyticsHandler: AnalyticsHandler
    /**
     * Holds the one live connection-state subscription. A non-null value is what stops
     * observeConnectionState from subscribing a second time.
     */
    private var connectionDisposable: Disposable? = null

    /**
     * Stores the dependencies first, so the handlers can use them, then configures and initialises
     * the shared KAAS instance and logs completion.
     */
    fun init(
        context: Context,
        apiService: ContinentalACCMApiService,
        authUtils: AuthUtils,
        analyticsHandler: AnalyticsHandler
    ) {
        this.apiService = apiService
        this.authUtils = authUtils
        this.analyticsHandler = analyticsHandler
        // Masks the manifest debuggable bit: a debug build gives a non-zero AND and so true, while
        // a release build gives 0 and so false.
        val isDebuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        // The cast throws ClassCastException for any Context that is not the Application, such as
        // an Activity, so callers must pass the application context. Only debuggable builds get
        // debug mode and the DebugTree logger; release builds use the bare config.
        val config = KAAS.Config(context as Application).let {
            if (isDebuggable) it
                .allowDebugMode() // For development
                .setLogger(DebugTree())
            else it
        }
        KAAS.shared.init(config)
        ActionResultHandler.handle(
            LogResult(
                "Initialization complete"
            ), analyticsHandler
        )
    }

    /**
     * The suppression covers the Disposable returned by subscribe, which is not kept.
     */
    @SuppressLint("CheckResult")
    fun connect(
        bluetoothEventId: String?,
        currentRentalId: String?,
        `catch`: (CarKeyError) -> Unit,
        complete: () -> Unit
    ) {
        // There are two failure routes with the same error type. If the Single itself errors, the
        // handler below attaches the throwable. If it emits a ConnectionResult with isSuccessful
        // false, handleConnectResult reports the failure without a throwable.
        KAAS.shared.connect()
            .reactivex()
            .subscribe(
                { connectionResult: ConnectionResult ->
                    handleConnectResult(
                        complete,
                        bluetoothEventId,
                        currentRentalId,
                        `catch`,
                        connectionResult
                    )
                },
                { it: Throwable? ->
                    val errorResult = ErrorResult(
                        it, "Error on connect",
                        CarKeyErrorType.CONTINENTAL_ACCM_CONNECTED_TO_CAR_ERROR,
                        bluetoothEventId = bluetoothEventId,
                        rentalId = currentRentalId,
                        onError = `catch`
                    )
                    ActionResultHandler.handle(errorResult, analyticsHandler)
                }
            )
    }

    /**
     * Turns a delivered ConnectionResult into either a plain log carrying the complete action,
     * with no BluetoothEvent, or a connect error tagged with the event and rental ids.
     */
    private fun handleConnectResult(
        onComplete: () -> Unit,
        bluetoothEventId: String?,
        currentRentalId: String?,
        onError: (CarKeyError) -> Unit,
        connectionResult: ConnectionResult
    ) {
        if (connectionResult.isSuccessful) {
            val logResult = LogResult("Connected to device", action = onComplete)
            ActionResultHandler.handle(logResult, analyticsHandler)
        } else {
            val errorResult = ErrorResult(
                description = "Error on connect",
                errorType = CarKeyErrorType.CONTINENTAL_ACCM_CONNECTED_TO_CAR_ERROR,
                bluetoothEventId = bluetoothEventId,
                rentalId = currentRentalId,
                onError = onError,
            )
            ActionResultHandler.handle(errorResult, analyticsHandler)
        }
    }

    @SuppressLint("CheckResult")
    fun observeConnectionState(callback: (ConnectionStatus) -> Unit) {
        // Only the first call subscribes. Later calls while a subscription exists do nothing, so
        // their callbacks are not registered, and the first callback keeps receiving states until
        // stopObservingConnection runs.
        if (connectionDisposable == null) {
            connectionDisposable = KAAS.shared.connectionStateChanged()
                .reactivex()
                .subscribe(
                    { state: BleConnectionState ->
                        handleConnectionState(
                            callback,
                            state
                        )
                    },
                    { e: Throwable ->
                        logConnectionError(
                            e
                        )
                    }
                )
        }
    }

    private fun handleConnectionState(
        callback: (ConnectionStatus) -> Unit,
        bleConnectionState: BleConnectionState
    ) {
        // CONNECTED and CONNECTING map one to one. Every other SDK state falls into Disconnected.
        val connectionStatus = when (bleConnectionState) {
            BleConnectionState.CONNECTED -> ConnectionStatus.Connected
            BleConnectionState.CONNECTING -> ConnectionStatus.Connecting
            else -> ConnectionStatus.Disconnected
        }
        callback(connectionStatus)
    }

    /**
     * Stream errors are only written to the debug log; the status callback is not called for them.
     */
    private fun logConnectionError(e: Throwable?) {
        Timber.d("Error observing bluetooth changes " + e?.message)
    }

    /**
     * Setting the field back to null after disposing is what lets a later observeConnectionState
     * call subscribe again.
     */
    fun stopObservingConnection() {
        connectionDisposable?.dispose()
        connectionDisposable = null
    }

    /**
     * The sessionToken string is wrapped with SessionResponse.with before KAAS opens the session.
     */
    fun openSession(
        sessionToken: String, `catch`: (CarKeyError) -> Unit,
        complete: () -> Unit
    ) {
        // If KAAS already reports an open session, no token is sent. The OpenSession event is
        // still logged and complete still runs, so callers see the same result either way.
        if (KAAS.shared.isSessionOpened()) {
            val logResult = LogResult(
                "Session already open", BluetoothEvent.OpenSession(),
                complete
            )
            ActionResultHandler.handle(logResult, analyticsHandler)
        } else {
            // observeOn moves handleOpenSessionResult, and the callbacks it hands on, to the
            // Android main thread. The two-argument subscribe receives either a result or a
            // throwable, with the other one null.
            KAAS.shared.openSession(SessionResponse.with(sessionToken)).reactivex()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it: OpenSessionResult?, e: Throwable? ->
                    handleOpenSessionResult(
                        complete,
                        `catch`,
                        it,
                        e
                    )
                }
        }
    }

    private fun handleOpenSessionResult(
        onComplete: () -> Unit,
        onError: (CarKeyError) -> Unit,
        result: OpenSessionResult?, e: Throwable?
    ) {
        // A null result, which is the error case, makes the comparison false. A non-null but
        // unsuccessful result also lands in the error branch, where e is null.
        if (result?.isSuccessful == true) {
            ActionResultHandler.handle(
                LogResult("Session created", BluetoothEvent.OpenSession(), onComplete), analyticsHandler
            )
        } else {
            val errorResult = ErrorResult(
                description = "Error creating session",
                error = e,
                errorType = CarKeyErrorType.CONTINENTAL_ACCM_SESSION_CREATION_ERROR,
                onError = onError,
            )
            ActionResultHandler.handle(errorResult, analyticsHandler)
        }
    }


    /**
     * Creates a session request token with KAAS and exchanges it with the backend
     * for an access device token, which is passed to [complete].
     */
    @SuppressLint("CheckResult")
    fun requestSessionToken(
        `catch`: (CarKeyError) -> Unit,
        complete: (String) -> Unit
    ) {
        // flatMap runs the backend exchange only after KAAS returns a SessionRequest. An error
        // from either step skips ahead to the handler with a null token. The main-thread observeOn
        // sits inside exchangeSessionToken, so an error from createSessionRequestToken does not
        // pass through it.
        KAAS.shared.createSessionRequestToken()
            .reactivex()
            .flatMap { exchangeSessionToken(it) }
            .subscribe { token, e -> handleSessionTokenResult(`catch`, complete, token, e) }
    }

    /**
     * Builds the backend request from the stored credentials. Both tokens get a "JWT " prefix, and
     * the SessionRequest token goes in the body under session_request_token. The call is
     * subscribed on the io scheduler and observed on main.
     */
    private fun exchangeSessionToken(request: SessionRequest): Single<ContinentalSessionToken> {
        Timber.d("Got session request token")
        val deviceId = authUtils.deviceId
        val accessToken = "JWT " + authUtils.accessToken()
        val refreshToken = "JWT " + authUtils.refreshToken
        return apiService.authenticateDeviceToken(
            deviceId, accessToken, refreshToken,
            mapOf("session_request_token" to request.getToken())
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun handleSessionTokenResult(
        onError: (CarKeyError) -> Unit,
        onComplete: (String) -> Unit,
        token: ContinentalSessionToken?,
        throwable: Throwable?
    ) {
        // Success needs a non-empty accessToken. A response whose accessToken is null or "" is
        // treated like a failure, with a null error and no errorType. On success the token is
        // captured in the action, so onComplete gets the string only when the log result's action
        // runs.
        val access = token?.accessToken
        if (!access.isNullOrEmpty()) {
            ActionResultHandler.handle(
                LogResult(
                    "Got access device token", action = {
                        onComplete(access)
                    }
                ), analyticsHandler
            )
        } else {
            ActionResultHandler.handle(
                ErrorResult(
                    description = "Error creating session",
                    error = throwable,
                    onError = onError,
                ), analyticsHandler
            )
        }
    }

    /**
     * No observeOn follows subscribeOn(io), so the result and error handlers run on whatever
     * thread the KAAS Singles emit on, not necessarily main.
     */
    @SuppressLint("CheckResult")
    fun disconnect(
        bluetoothEventId: String?,
        currentRentalId: String?,
        `catch`: (CarKeyError) -> Unit,
        complete: () -> Unit
    ) {
        // Checks the link first, so disconnect is only sent to a connected device.
        KAAS.shared.isConnected().reactivex()
            .flatMap { connected -> disconnectIfConnected(connected) }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { disconnected: Boolean ->
                    handleDisconnectResult(
                        complete,
                        bluetoothEventId,
                        currentRentalId,
                        `catch`,
                        disconnected
                    )
                },
                { it: Throwable? ->
                    val errorResult = ErrorResult(
                        it, "Error disconnecting from car", null,
                        bluetoothEventId = bluetoothEventId,
                        rentalId = currentRentalId,
                        onError = `catch`,
                    )
                    ActionResultHandler.handle(errorResult, analyticsHandler)
                }
            )
    }

    /**
     * An already disconnected device counts as a success: Single.just(true) leads to the
     * "Disconnected" log and complete.
     */
    private fun disconnectIfConnected(isConnected: Boolean): Single<Boolean> {
        return if (isConnected) {
            KAAS.shared.disconnect().reactivex()
        } else Single.just(true)
    }

    private fun handleDisconnectResult(
        onComplete: () -> Unit,
        bluetoothEventId: String?,
        currentRentalId: String?,
        onError: (CarKeyError) -> Unit,
        result: Boolean
    ) {
        // Only a false from KAAS disconnect gets here. Unlike the other failures, it carries no
        // CarKeyErrorType.
        if (result) {
            val logResult = LogResult("Disconnected to device", action = onComplete)
            ActionResultHandler.handle(logResult, analyticsHandler)
        } else {
            val errorResult = ErrorResult(
                description = "Error disconnecting from car",
                errorType = null,
                bluetoothEventId = bluetoothEventId,
                rentalId = currentRentalId,
                onError = onError,
            )
            ActionResultHandler.handle(errorResult, analyticsHandler)
        }
    }

    /**
     * Fetches every virtual key KAAS holds and selects the one whose id equals bluetoothEventId.
     * Completion waits for the select call, not just the fetch.
     */
    @SuppressLint("CheckResult")
    fun enableKey(
        bluetoothEventId: String,
        rentalId: String,
        `catch`: (CarKeyError) -> Unit,
        complete: () -> Unit
    ) {
        Timber.d("Enable key = %s", bluetoothEventId)
        KAAS.shared.getVirtualKeys()
            .reactivex()
            .subscribe(
                { vehicleKeys: List<VirtualKey> ->
                    handleVirtualKeysResult(
                        bluetoothEventId, rentalId,
                        `catch`, complete, vehicleKeys
                    )
                },
                { e: Throwable ->
                    handleVirtualKeysError(
                        bluetoothEventId,
                        rentalId, `catch`, e
                    )
                }
            )
    }

    /**
     * Covers a failed key fetch. It uses the select-error type rather than the no-keys type, which
     * is used only for an empty list.
     */
    private fun handleVirtualKeysError(
        bluetoothEventId: String,
        currentRentalId: String,
        onError: (CarKeyError) -> Unit,
        e: Throwable?
    ) {
        val errorResult = ErrorResult(
            e, "Error getting virtual keys",
            CarKeyErrorType.CONTINENTAL_ACCM_VIRTUAL_KEY_SELECT_ERROR,
            bluetoothEventId = bluetoothEventId,
            rentalId = currentRentalId,
            onError = onError
        )
        ActionResultHandler.handle(errorResult, analyticsHandler)
    }

    private fun handleVirtualKeysResult(
        bluetoothEventId: String,
        currentRentalId: String,
        onError: (CarKeyError) -> Unit,
        onComplete: () -> Unit,
        vehicleKeys: List<VirtualKey?>
    ) {
        Timber.d("Got virtual keys")
        // The two failures are kept apart. For example, with keys having ids A and B: an empty
        // list gives NO_VIRTUAL_KEYS_ERROR here, while a bluetoothEventId of C finds no match,
        // leaves the request null and leads to VIRTUAL_KEY_SELECT_ERROR in selectVirtualKey. If
        // several ids match, firstOrNull takes the first.
        if (vehicleKeys.isNotEmpty()) {
            val matchedIdentifierKey = vehicleKeys.firstOrNull { it?.getId() == bluetoothEventId }
            val selectVirtualKeyRequest = if (matchedIdentifierKey != null) {
                Timber.d("Found a matching virtual key")
                // The flag is set to false on the key object itself, before the request is built
                // from it, so the request reflects the change.
                matchedIdentifierKey.setEnableUserAuthenticated(false)
                SelectVirtualKeyRequest.fromVirtualKey(matchedIdentifierKey)
            } else {
                null
            }
            selectVirtualKey(
                selectVirtualKeyRequest,
                bluetoothEventId, currentRentalId, onError, onComplete
            )
        } else {
            val errorResult = ErrorResult(
                description = "No virtualkeys found",
                errorType = CarKeyErrorType.CONTINENTAL_ACCM_NO_VIRTUAL_KEYS_ERROR,
                bluetoothEventId = bluetoothEventId,
                rentalId = currentRentalId,
                onError = onError,
            )
            ActionResultHandler.handle(errorResult, analyticsHandler)
        }
    }

    /**
     * Asks KAAS for the currently selected key. A null key counts as failure, which is what
     * lockOrUnlockCar uses to decide whether enableKey must run first.
     */
    fun fetchSelectedVirtualKey(
        `catch`: (CarKeyError) -> Unit,
        complete: () -> Unit
    ) {
        KAAS.shared.getSelectedVirtualKey().reactivex()
            .subscribe { virtualKey: VirtualKey?, throwable: Throwable? ->
                handleSelectedKeyResult(
                    complete,
                    `catch`,
                    virtualKey,
                    throwable
                )
            }
    }

    /**
     * The key object is not passed on. A non-null key only triggers complete, and a null key
     * becomes an error with no errorType.
     */
    private fun handleSelectedKeyResult(
        onComplete: () -> Unit,
        onError: (CarKeyError) -> Unit,
        virtualKey: VirtualKey?,
        throwable: Throwable?
    ) {
        if (virtualKey != null) {
            val logResult = LogResult("Virtual key is selected", action = onComplete)
            ActionResultHandler.handle(logResult, analyticsHandler)
        } else {
            val errorResult = ErrorResult(
                description = "No virtual key selected",
                error = throwable,
                onError = onError,
            )
            ActionResultHandler.handle(errorResult, analyticsHandler)
        }
    }

    /**
     * The early return stops a null request from reaching KAAS. That case has already been
     * reported as "Selected virtual key not found" with the select error type.
     */
    private fun selectVirtualKey(
        selectVirtualKeyRequest: SelectVirtualKeyRequest?,
        bluetoothEventId: String,
        currentRentalId: String,
        onError: (CarKeyError) -> Unit,
        onComplete: () -> Unit
    ) {
        Timber.d("Selecting virtual key")
        if (selectVirtualKeyRequest == null) {
            val errorResult = ErrorResult(
                description = "Selected virtual key not found",
                errorType = CarKeyErrorType.CONTINENTAL_ACCM_VIRTUAL_KEY_SELECT_ERROR,
                bluetoothEventId = bluetoothEventId,
                rentalId = currentRentalId,
                onError = onError
            )
            ActionResultHandler.handle(errorResult, analyticsHandler)
            return
        }
        // The two-argument subscribe gets either the selected key or a throwable. Both cases are
        // settled in handleSelectVirtualKeyResult.
        KAAS.shared.selectVirtualKey(selectVirtualKeyRequest).reactivex()
            .subscribe(
                { key: VirtualKey?, e: Throwable? ->
                    handleSelectVirtualKeyResult(
                        bluetoothEventId, currentRentalId,
                        onComplete, onError, key, e
                    )
                }
            )
    }

    /**
     * Only here is the EnableKey analytics event recorded, so enableKey records it only once KAAS
     * confirms a selected key. A null key, even without a throwable, is reported as a select
     * error.
     */
    private fun handleSelectVirtualKeyResult(
        bluetoothEventId: String,
        currentRentalId: String,
        onComplete: () -> Unit,
        onError: (CarKeyError) -> Unit,
        virtualKey: VirtualKey?,
        throwable: Throwable?
    ) {
        if (virtualKey != null) {
            val logResult = LogResult(
                "Virtual key selected",
                BluetoothEvent.EnableKey(bluetoothEventId, currentRentalId), onComplete
            )
            ActionResultHandler.handle(logResult, analyticsHandler)
        } else {
            val errorResult = ErrorResult(
                description = "Selected virtual key not found",
                errorType = CarKeyErrorType.CONTINENTAL_ACCM_VIRTUAL_KEY_SELECT_ERROR,
                bluetoothEventId = bluetoothEventId,
                rentalId = currentRentalId,
                onError = onError,
            )
            ActionResultHandler.handle(errorResult, analyticsHandler)
        }
    }

    /**
     * Closes the KAAS session, then disables the device token on the backend.
     */
    @SuppressLint("CheckResult")
    fun closeSession(`catch`: (CarKeyError) -> Unit, complete: () -> Unit) {
        // The backend token is disabled only after KAAS closeSession emits. An error from either
        // step reaches handleCloseSessionError, and complete runs only once the backend call has
        // returned a response.
        KAAS.shared.closeSession().reactivex()
            .flatMap { disableDeviceTokenSingle(it) }
            .subscribe(
                { it: Response<Any> -> handleSessionClosed(complete, it) },
                { e: Throwable? -> handleCloseSessionError(`catch`, e) }
            )
    }

    /**
     * singleOrError turns the API stream into a Single. The Single errors if the stream completes
     * without an item or emits more than one, and that error then reaches handleCloseSessionError.
     */
    private fun disableDeviceTokenSingle(isClosed: Boolean): Single<Response<Any>> {
        val deviceId = authUtils.deviceId
        val accessToken = "JWT " + authUtils.accessToken()
        val refreshToken = "JWT " + authUtils.refreshToken
        return apiService.disableDeviceToken(deviceId, accessToken, refreshToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .singleOrError()
    }

    /**
     * Logs the CloseSession event with onComplete as its action.
     */
    private fun handleSessionClosed(onComplete: () -> Unit, it: Response<Any>?) {
        val logResult = LogResult("Session closed", BluetoothEvent.CloseSession(), onComplete)
        ActionResultHandler.handle(logResult, analyticsHandler)
    }

    /**
     * Every close failure, from KAAS or from the backend, is reported with the close-session error
     * type and without bluetooth or rental ids.
     */
    private fun handleCloseSessionError(
        onError: (CarKeyError) -> Unit,
        e: Throwable?
    ) {
        val errorResult = ErrorResult(
            e, "Error closing session",
            CarKeyErrorType.CONTINENTAL_ACCM_CLOSE_SESSION_ERROR,
            onError = onError
        )
        ActionResultHandler.handle(errorResult, analyticsHandler)
    }

    /**
     * Sends the lock or unlock command; when no virtual key is selected yet,
     * the matching key is enabled first.
     */
    fun lockOrUnlockCar(
        bluetoothEventId: String,
        rentalId: String,
        vehicleId: Long,
        `catch`: (CarKeyError) -> Unit,
        complete: () -> Unit,
        isLockRequest: Boolean
    ) {
        // Traced: if a key is already selected, complete sends the command at once. If the check
        // fails, its error is dropped, and catch runs enableKey instead, whose completion then
        // sends the same command. Lock versus unlock depends only on isLockRequest. The caller's
        // own catch still receives failures from enableKey and from the command.
        fetchSelectedVirtualKey(
            `catch` = { enableKey(bluetoothEventId, rentalId, `catch`
            ) { if (isLockRequest) lockCar(bluetoothEventId, rentalId, vehicleId, `catch`, complete) else unlockCar(bluetoothEventId, rentalId, vehicleId, `catch`, complete) } },
            complete = { if (isLockRequest) lockCar(bluetoothEventId, rentalId, vehicleId, `catch`, complete) else unlockCar(bluetoothEventId, rentalId, vehicleId, `catch`, complete) }
        )
    }

    @SuppressLint("CheckResult")
    private fun lockCar(
        bluetoothEventId: String,
        currentRentalId: String,
        vehicleId: Long,
        onError: (CarKeyError) -> Unit,
        onComplete: () -> Unit
    ) {
        // The subscriber sees only the last CommandResult in the chain: the immobilizer result if
        // LOCK succeeded, otherwise the failed LOCK result.
        KAAS.shared.sendCommand(Command.LOCK)
            .reactivex()
            .flatMap { commandResult -> enableImmobilizer(commandResult) }
            .subscribe { commandResult, e ->
                handleLockResult(
                    vehicleId,
                    bluetoothEventId,
                    currentRentalId,
                    onComplete,
                    onError,
                    commandResult,
                    e
                )
            }
    }

    private fun enableImmobilizer(commandResult: CommandResult): Single<CommandResult> {
        // An unsuccessful LOCK is passed through unchanged, so no immobilizer command is sent. If
        // LOCK succeeds but ENABLE_IMMOBILIZER fails, the whole operation is reported as a lock
        // failure.
        if (!commandResult.isSuccessful) return Single.just(commandResult)
        return KAAS.shared.sendCommand(Command.ENABLE_IMMOBILIZER).reactivex()
    }

    private fun handleLockResult(
        vehicleId: Long,
        bluetoothEventId: String,
        currentRentalId: String,
        onComplete: () -> Unit,
        onError: (CarKeyError) -> Unit,
        commandResult: CommandResult?,
        e: Throwable?
    ) {
        // Success needs a non-null, successful result. On the error route commandResult is null,
        // so its description reads as the text "null". This error and the unlock one also carry
        // vehicleId, which the other error results here do not.
        if (commandResult?.isSuccessful == true) {
            val logResult = LogResult(
                "Lock success",
                BluetoothEvent.Lock2(vehicleId, bluetoothEventId, currentRentalId),
                onComplete
            )
            ActionResultHandler.handle(logResult, analyticsHandler)
        } else {
            val errorResult = ErrorResult(
                e,
                "Lock failure" + commandResult?.description,
                CarKeyErrorType.CONTINENTAL_ACCM_LOCK_CAR_ERROR, bluetoothEventId,
                currentRentalId, vehicleId,
                onError
            )
            ActionResultHandler.handle(errorResult, analyticsHandler)
        }

    }

    @SuppressLint("CheckResult")
    private fun unlockCar(
        bluetoothEventId: String,
        currentRentalId: String,
        vehicleId: Long,
        onError: (CarKeyError) -> Unit,
        onComplete: () -> Unit
    ) {
        // Unlocking and disabling the immobilizer is one command here, unlike lockCar's two
        // chained commands. No flatMap is needed.
        KAAS.shared.sendCommand(Command.UNLOCK_AND_DISABLE_IMMOBILIZER).reactivex()
            .subscribe { commandResult: CommandResult?, e: Throwable? ->
                handleUnlockResult(
                    vehicleId, bluetoothEventId, currentRentalId,
                    onComplete, onError, commandResult, e
                )
            }
    }

    private fun handleUnlockResult(
        vehicleId: Long,
        bluetoothEventId: String,
        currentRentalId: String,
        onComplete: () -> Unit,
        onError: (CarKeyError) -> Unit,
        commandResult: CommandResult?,
        e: Throwable?
    ) {
        // The same rule as for lock applies: only a non-null, successful result logs the Unlock
        // event with vehicleId and runs onComplete. A thrown error or a failed result becomes an
        // unlock error.
        if (commandResult?.isSuccessful == true) {
            val logResult = LogResult(
                "Unlock success",
                BluetoothEvent.Unlock(vehicleId, bluetoothEventId, currentRentalId),
                onComplete
            )
            ActionResultHandler.handle(logResult, analyticsHandler)
        } else {
            val errorResult = ErrorResult(
                e,
                "Unlock failure" + commandResult?.description,
                CarKeyErrorType.CONTINENTAL_ACCM_UNLOCK_CAR_ERROR, bluetoothEventId,
                currentRentalId, vehicleId,
                onError
            )
            ActionResultHandler.handle(errorResult, analyticsHandler)
        }
    }
}
