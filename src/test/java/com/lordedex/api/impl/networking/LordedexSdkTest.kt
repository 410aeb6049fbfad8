package com.lordedex.api.impl.networking

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.GlobalConfig
import com.lordedex.api.analytics.Analytics
import com.lordedex.api.domain.userprofile.UpdateUserProfileModel
import com.lordedex.api.impl.requests.RegistrationUserInfoStepRequest
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Service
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
import org.robolectric.annotation.Config
import standin.CarsharingBackend

/**
 * The SDK jobs through Lordedex.create, as the Application calls it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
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
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "test-device")
        Analytics.create(app)
        com.lordedex.api.impl.utils.SdkSupportUtil.setAppDetails(app.packageName, 1, "test")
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
    fun passwordResetLinkSent() {
        val message = await { err, ok -> sdk.sendPasswordResetLink("", "ana@example.com", err, ok) }
        assertTrue(message!!.isNotEmpty())
    }




}
