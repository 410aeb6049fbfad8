package com.lordedex.api.impl.networking

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.lordedex.api.GlobalConfig
import com.lordedex.api.analytics.Analytics
import com.lordedex.api.impl.enums.Vendor as KeyVendor
import com.lordedex.api.impl.enums.mapToHardwareSDKVendor
import com.lordedex.api.impl.events.firebase.FirebaseManagerImpl
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.utils.FirebaseUtil
import com.lordedex.api.impl.utils.GsonUtil
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.utils.error.errorcode.BleErrorCode
import com.lordedex.api.impl.responses.Settings
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.CarsharingBackend
import standin.KeylessBox

/**
 * The SDK's rules that no screen test reaches, through Lordedex.create as the Application calls it,
 * against the backend stand-in: an error body mapped to its error, the keyless box refusing a withdrawn reservation,
 * the markets while the network is unreliable, a watched customer's change.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [KeylessBox.Radio::class, KeylessBox.Gatt::class])
class LordedexSdkTest {

    companion object {
        private lateinit var backend: CarsharingBackend

        /** The SDK is a process-wide singleton: it keeps the first Application it was created with. */
        private lateinit var app: Application
        private var created: Lordedex? = null

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = CarsharingBackend.start()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.close()
    }

    private val sdk: Lordedex
        get() = created ?: run {
            app = ApplicationProvider.getApplicationContext()
            System.setProperty("lordedex.reachability.host", "127.0.0.1")
            System.setProperty("lordedex.reachability.port", backend.port().toString())
            System.setProperty("lordedex.reachability.url", backend.baseUrl() + "/external/success.html")
            val config = GlobalConfig(
                mapOf(
                    "ENDPOINT_URL" to backend.baseUrl() + "/",
                    "MICROSERVICE_BASE_URL" to backend.baseUrl(),
                    "ENVIRONMENT_AUTH_TOKEN" to "environment-token",
                    "IS_SELRALIN_ENABLED" to true
                )
            )
            android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "test-device")
            Analytics.create(app)
            com.lordedex.api.impl.utils.SdkSupportUtil.setAppDetails(app.packageName, 1, "test")
            await<Unit> { err, ok -> Lordedex.create(app, config, err) { ok(Unit) } }
            // The backend writes vehicles and rentals to the realtime database, as the real one does.
            backend.publishRealtime { path, value -> FirebaseManagerImpl.databaseReference!!.child(path).setValue(value) }
            Lordedex.getInstance().also { created = it }
        }

    /** Starts a call and runs the main looper until it answers; an error fails the test. */
    private fun <T> await(start: ((Error) -> Unit, (T) -> Unit) -> Any?): T {
        var result: Result<T>? = null
        start({ result = Result.failure(AssertionError(it.toString(), it)) }, { result = Result.success(it) })
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return (result ?: throw AssertionError("no answer")).getOrThrow()
    }

    private fun <T> awaitError(start: ((Error) -> Unit, (T) -> Unit) -> Any?): Error =
        try {
            await(start)
            throw IllegalStateException("expected an error")
        } catch (e: AssertionError) {
            e.cause as? Error ?: throw e
        }

    /** The SDK and its realtime observers outlive a test: no customer stays logged in after one. */
    @After
    fun logOut() {
        created?.logout(app, { throw it }) {}
    }

    private fun logIn(email: String = "ana@example.com", password: String = "Secret123") =
        await<Unit> { err, ok -> sdk.login(app, email, password, err) { ok(Unit) } }

    @Test
    fun serverErrorBodyMappedToItsError() {
        val sdk = this.sdk // created first: its own settings call is not the one that fails
        backend.failNext("/api/v2/settings", 503, "Maintenance.")
        val error = awaitError<Settings> { err, ok -> sdk.getSettings(err, ok) }
        assertTrue(error.toString().contains("Maintenance."))
    }

    /** The keyless box on the air, issuing the tokens of its vehicle's rentals, with the phone's Bluetooth on. */
    private fun keylessBox(): KeylessBox {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        return KeylessBox.install().also { box -> backend.issueKeylessTokens { box.issueToken() } }
    }

    private val hardware get() = (sdk as LordedexImpl).hardwareManager

    /** Reserves the vehicle, then waits until the rental's car key is connected. */
    private fun rentWithKey(vehicleId: Long, vendor: KeyVendor) {
        logIn()
        val carsharing = Carsharing.getInstance()
        val market = await { err, ok -> sdk.getMarkets(err, ok) }.first()
        await<Unit> { err, ok -> carsharing.initialize(market, err) { ok(Unit) } }
        val vehicle = await<Vehicle> { err, ok ->
            val found = { v: Vehicle -> if (v.id == vehicleId) ok(v) }
            carsharing.observeVehicles(err, { it.forEach(found) }, {}, found, {}, {})
        }
        await<Unit> { err, ok -> carsharing.createRental(vehicle, "", err) { ok(Unit) } }
        val end = System.currentTimeMillis() + 10_000
        while (!hardware.hardwareProvidersManager.isConnected(vendor.mapToHardwareSDKVendor()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun cancelRental() =
        await<Unit> { err, ok -> Carsharing.getInstance().cancelRental(sdk.getRental()!!, err) { ok(Unit) } }

    @Test
    fun keylessBoxRefusesWithdrawnReservation() {
        val box = keylessBox()
        rentWithKey(502L, KeyVendor.SELRALIN)
        box.revoke(sdk.getRental()!!.bluetoothEventId!!)
        val refused = awaitError<Unit> { err, ok -> hardware.unlock(KeyVendor.SELRALIN, 502L, err) { ok(Unit) } }
        assertEquals(BleErrorCode.HARDWARE_UNLOCK_FAILURE.code, refused.errorCode)
        assertTrue(box.doorsLocked())
        cancelRental()
    }

    private fun markets() = await<List<Market>> { err, ok -> sdk.getMarkets(err, ok) }

    /** Offline with no market kept: none. Unreliable: the kept market alone. Reliable again: every market. */
    @Test
    fun marketsWhileTheNetworkIsUnreliable() {
        logIn()
        val all = markets()
        await<Unit> { err, ok -> sdk.logout(app, err) { ok(Unit) } }
        sdk.clearCurrentMarket()
        val connected = NetworkAdapter.isConnected
        val fast = NetworkAdapter.isNetworkFast
        try {
            NetworkAdapter.isConnected = false
            assertEquals(emptyList<Market>(), markets())
            NetworkAdapter.isConnected = true
            sdk.setCurrentMarket(all.last())
            NetworkAdapter.isNetworkFast = false
            assertEquals(listOf(all.last().id), markets().map { it.id })
        } finally {
            NetworkAdapter.isConnected = connected
            NetworkAdapter.isNetworkFast = fast
        }
        logIn()
        assertEquals(all.map { it.id }, markets().map { it.id })
    }

    /** Once the backend has written the watched customer's profile, a change of it reaches the watcher once. */
    @Test
    fun watchedCustomerChangeArrivesOnce() {
        logIn("dan@example.com", "Secret321")
        val customer = sdk.getLoggedInCustomer()!!
        val profile = FirebaseManagerImpl.databaseReference!!
            .child(FirebaseUtil.rootFirebasePath + String.format(FirebaseUtil.customerFirebasePath, customer.id))
        val seen = mutableListOf<Customer?>()
        val watch = sdk.observeCustomer({ throw it }) { seen.add(it) }!!
        try {
            profile.setValue(GsonUtil.GSON.fromJson(GsonUtil.GSON.toJson(customer), Map::class.java))
            shadowOf(Looper.getMainLooper()).idle()
            seen.clear()
            profile.child("verified").setValue(!customer.verified)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf(!customer.verified), seen.map { it?.verified })
        } finally {
            watch.dispose()
            profile.setValue(null)
        }
    }
}
