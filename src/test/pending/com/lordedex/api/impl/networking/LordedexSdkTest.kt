package com.lordedex.api.impl.networking

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.GlobalConfig
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.offline.NetworkAdapter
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
        NetworkAdapter.socketConnectionHost = "127.0.0.1"
        NetworkAdapter.socketConnectionPort = backend.port()
        NetworkAdapter.checkUrl = backend.baseUrl() + "/external/success.html"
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
}
