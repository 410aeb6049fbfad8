package com.lordedex.api.impl.networking

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.GlobalConfig
import com.lordedex.api.domain.userprofile.UpdateUserProfileModel
import com.lordedex.api.impl.requests.RegistrationUserInfoStepRequest
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Settings
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.CarsharingBackend

/**
 * The SDK jobs through Lordedex.create, as the Application calls it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class LordedexSdkTest {

    companion object {
        private lateinit var backend: CarsharingBackend

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = CarsharingBackend.start()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.close()
    }

    private val app: Application = ApplicationProvider.getApplicationContext()

    private val sdk: Lordedex by lazy {
        System.setProperty("lordedex.reachability.host", "127.0.0.1")
        System.setProperty("lordedex.reachability.port", backend.port().toString())
        System.setProperty("lordedex.reachability.url", backend.baseUrl() + "/external/success.html")
        val config = GlobalConfig(
            mapOf(
                "ENDPOINT_URL" to backend.baseUrl() + "/",
                "MICROSERVICE_BASE_URL" to backend.baseUrl(),
                "ENVIRONMENT_AUTH_TOKEN" to "environment-token",
                "APP_VERSION" to "test",
                "APP_COMMIT_HASH" to "test"
            )
        )
        await<Unit> { err, ok -> Lordedex.create(app, config, err) { ok(Unit) } }
        Lordedex.getInstance()
    }

    /** Starts a call and runs the main looper until it answers; an error fails the test. */
    private fun <T> await(start: ((Error) -> Unit, (T) -> Unit) -> Any?): T {
        var result: Result<T>? = null
        start({ result = Result.failure(AssertionError(it.toString(), it.throwable)) }, { result = Result.success(it) })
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

    private fun logIn(email: String = "ana@example.com", password: String = "Secret123") =
        await<Unit> { err, ok -> sdk.login(app, email, password, err) { ok(Unit) } }

    @Test
    fun logInAndWrongPasswordRefused() {
        val refused = awaitError<Unit> { err, ok -> sdk.login(app, "ana@example.com", "wrong", err) { ok(Unit) } }
        assertTrue(refused.toString().contains("Unable to log in"))
        assertFalse(sdk.isCustomerLoggedIn())
        logIn()
        assertTrue(sdk.isCustomerLoggedIn())
        assertEquals("Ana", await { err, ok -> sdk.getCustomer(err, ok) }.firstName)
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
        await<Unit> { err, ok -> carsharing.initialize(await { e, o -> sdk.getCarsharingServices(e, o) }, err) { ok(Unit) } }
        val vehicle = await<List<Vehicle>> { err, ok -> carsharing.observeVehicles(err, ok, {}, {}, {}, {}) }
            .first { it.id == 501L }
        await<Unit> { err, ok -> carsharing.createRental(vehicle, "", err) { ok(Unit) } }
        val reserved = sdk.getRental()!!
        await<Unit> { err, ok -> carsharing.cancelRental(reserved, err) { ok(Unit) } }
        assertEquals(null, sdk.getRental())
        await<Unit> { err, ok -> carsharing.createRental(vehicle, "", err) { ok(Unit) } }
        await<Unit> { err, ok -> carsharing.endRental(sdk.getRental()!!, err) { ok(Unit) } }
        assertEquals(null, sdk.getRental())
    }

    @Test
    fun pastAndUpcomingTrips() {
        logIn()
        val past = await { err, ok -> sdk.getPastTripActivities(err, 10, false, false, ok) }
        val upcoming = await { err, ok -> sdk.getUpcomingTripActivities(err, 10, false, false, ok) }
        assertEquals(listOf(7001L), past.map { it.id })
        assertEquals(listOf(7002L), upcoming.map { it.id })
    }

    @Test
    fun paymentCardAddedAndDeleted() {
        logIn()
        val card = await { err, ok -> sdk.addPaymentCard(app, "tok_visa", false, CreditCard.CardTag.PERSONAL, err, ok) }
        assertEquals(2, await { err, ok -> sdk.getPaymentCards(false, err, ok) }!!.size)
        await<Unit> { err, ok -> sdk.deletePaymentCard(card, err) { ok(Unit) } }
        assertEquals(listOf(9001L), await { err, ok -> sdk.getPaymentCards(false, err, ok) }!!.map { it.id })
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
            "cleo@example.com", "Cleo", "Park", "Secret789", "+15550103030", 40.0, -75.0, emptyList()
        )
        await<Unit> { err, ok -> sdk.signUp(app, request, err) { ok(Unit) } }
        val code = backend.lastCodeSentTo("+15550103030")
        await<Unit> { err, ok -> sdk.verifyAccount(app, code, err) { ok(Unit) } }
        assertTrue(await { err, ok -> sdk.getCustomer(err, ok) }.isPhoneVerified)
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
}
