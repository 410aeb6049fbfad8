package com.lordedex.api.impl.networking

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.GlobalConfig
import com.lordedex.api.analytics.Analytics
import com.lordedex.api.domain.userprofile.UpdateUserProfileModel
import com.continental.kaas.library.KAAS
import com.lordedex.api.impl.enums.Vendor as KeyVendor
import com.lordedex.api.impl.enums.mapToHardwareSDKVendor
import com.lordedex.api.impl.events.firebase.FirebaseManagerImpl
import com.lordedex.api.utils.error.errorcode.BleErrorCode
import com.lordedex.api.impl.requests.RegistrationUserInfoStepRequest
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Settings
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
 * The SDK jobs through Lordedex.create, as the Application calls it, against the backend stand-in.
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
                    "IS_CONTINENTAL_ACCM_ENABLED" to true,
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
    fun logInAndWrongPasswordRefused() {
        val refused = awaitError<Unit> { err, ok -> sdk.login(app, "ana@example.com", "wrong", err) { ok(Unit) } }
        assertTrue(refused.toString().contains("Unable to log in"))
        assertFalse(sdk.isCustomerLoggedIn())
        logIn()
        assertTrue(sdk.isCustomerLoggedIn())
        assertEquals("ana@example.com", await { err, ok -> sdk.getCustomer(err, ok) }.email)
    }

    @Test
    fun settingsFetched() {
        val settings = await { err, ok -> sdk.getSettings(err, ok) }
        assertEquals(settings, sdk.settings)
    }

    @Test
    fun marketsAndNearestMarket() {
        val markets = await { err, ok -> sdk.getMarkets(err, ok) }
        assertEquals(listOf("North City"), markets.map { it.name }.take(1))
        val nearest = await { err, ok -> sdk.getNearestMarketByPosition(LatLng(40.0, -75.0), err, ok) }
        assertEquals(1L, nearest.market?.id)
    }

    @Test
    fun servicesAndVehicleTypesForMarket() {
        val market = await { err, ok -> sdk.getMarkets(err, ok) }.first()
        val services = await { err, ok -> sdk.getCarsharingServicesForMarket(market, err, ok) }
        assertEquals(setOf(11L, 12L), services.map { it.id }.toSet())
        await<Unit> { err, ok -> Carsharing.getInstance().initialize(services, err) { ok(Unit) } }
        val types = await { err, ok -> Carsharing.getInstance().getVehicleTypes(err) { ok(it) } }
        assertTrue(types.isNotEmpty())
    }

    @Test
    fun rentalCreatedCancelledAndEnded() {
        logIn()
        val carsharing = Carsharing.getInstance()
        val market = await { err, ok -> sdk.getMarkets(err, ok) }.first()
        await<Unit> { err, ok -> carsharing.initialize(market, err) { ok(Unit) } }
        // The first list may come before the realtime vehicles; later ones arrive one by one.
        val seen = mutableListOf<Vehicle>()
        await<Vehicle> { err, ok ->
            val found = { v: Vehicle -> seen.add(v); if (v.id == 501L) ok(v) }
            carsharing.observeVehicles(err, { it.forEach(found) }, {}, found, {}, {})
        }
        val vehicle = seen.first { it.id == 501L }
        // Each call completes once the realtime rental shows the new state.
        await<Unit> { err, ok -> carsharing.createRental(vehicle, "", err) { ok(Unit) } }
        val reserved = sdk.getRental()!!
        assertTrue(reserved.isReserved)
        await<Unit> { err, ok -> carsharing.cancelRental(reserved, err) { ok(Unit) } }
        assertTrue(sdk.getRental()!!.isCancelled)
        await<Unit> { err, ok -> carsharing.createRental(vehicle, "", err) { ok(Unit) } }
        await<Unit> { err, ok -> carsharing.endRental(sdk.getRental()!!, err) { ok(Unit) } }
        assertTrue(sdk.getRental()!!.isCompleted)
    }

    @Test
    fun pastAndUpcomingTrips() {
        logIn()
        val past = await { err, ok -> sdk.getPastTripActivities(err, 10, false, false, ok) }
        val upcoming = await { err, ok -> sdk.getUpcomingTripActivities(err, 10, false, false, ok) }
        assertTrue(7001L in past.map { it.id })
        assertEquals(listOf(7002L), upcoming.map { it.id })
    }

    @Test
    fun paymentCardAddedAndDeleted() {
        logIn()
        val card = await { err, ok -> sdk.addPaymentCard(app, "tok_visa", false, CreditCard.CardTag.PERSONAL, err, ok) }
        assertEquals(2, await { err, ok -> sdk.getPaymentCards(false, err, ok) }!!.size)
        await<Unit> { err, ok -> sdk.deletePaymentCard(card, err) { ok(Unit) } }
        assertEquals(listOf("9001"), await<List<CreditCard>?> { err, ok -> sdk.getPaymentCards(false, err, ok) }!!.map { it.cardId })
    }

    @Test
    fun promoCodeActivated() {
        logIn()
        await<Unit> { err, ok -> sdk.activatePromoCode("WELCOME10", err) { ok(Unit) } }
        awaitError<Unit> { err, ok -> sdk.activatePromoCode("NOPE", err) { ok(Unit) } }
    }

    @Test
    fun passwordResetLinkSent() {
        val message = await { err, ok -> sdk.sendPasswordResetLink("", "ana@example.com", err, ok) }
        assertTrue(message!!.isNotEmpty())
    }

    @Test
    fun signUpAndAccountVerified() {
        val request = RegistrationUserInfoStepRequest(
            "cleo@example.com", "Cleo", "Park", "Secret789", "+15550103030", 40.0, -75.0, emptyList(), emptyList(), null
        )
        await<Unit> { err, ok -> sdk.signUp(app, request, err) { ok(Unit) } }
        val code = backend.lastCodeSentTo("+15550103030")
        await<Unit> { err, ok -> sdk.verifyAccount(app, code, err) { ok(Unit) } }
        assertTrue(await { err, ok -> sdk.getCustomer(err, ok) }.verified)
    }

    @Test
    fun profileUpdated() {
        logIn()
        await<Unit> { err, ok -> sdk.updateProfile(app, UpdateUserProfileModel(first_name = "Anna"), err) { ok(Unit) } }
        assertEquals("Anna", await { err, ok -> sdk.getCustomer(err, ok) }.firstName)
    }

    @Test
    fun unauthorizedAnswerLogsOut() {
        logIn()
        backend.failNext("/api/v3/customers", 401, "Token expired.")
        awaitError<Customer> { err, ok -> sdk.getCustomer(err, ok) }
        assertFalse(sdk.isCustomerLoggedIn())
    }

    @Test
    fun serverErrorBodyMappedToItsError() {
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
    fun carKeysLockAndUnlockEachVendor() {
        val box = keylessBox()
        val doorsLocked = mapOf(KeyVendor.CONTINENTAL_ACCM to { KAAS.shared.doorsLocked }, KeyVendor.SELRALIN to { box.doorsLocked() })
        for ((vehicleId, vendor) in listOf(501L to KeyVendor.CONTINENTAL_ACCM, 502L to KeyVendor.SELRALIN)) {
            rentWithKey(vehicleId, vendor)
            await<Unit> { err, ok -> hardware.unlock(vendor, vehicleId, err) { ok(Unit) } }
            assertFalse(doorsLocked.getValue(vendor)())
            await<Unit> { err, ok -> hardware.lock(vendor, vehicleId, err, { ok(Unit) }, false) }
            assertTrue(doorsLocked.getValue(vendor)())
            cancelRental()
        }
    }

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
}
