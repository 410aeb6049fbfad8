/*
 * Builds the Retrofit instance used for SDK API calls, on top of an OkHttp client with a 10 MiB
 * disk cache and the manifest's network security config. Each request passes through three
 * application interceptors in the order they are added: authentication and device headers first,
 * then a Content-Length fix for DELETE, then filtered logging. Because logging runs last, it sees
 * the headers the first interceptor adds, which is why Authorization and Developer-Token are
 * redacted. The base URL comes from the constructor argument, then a stored custom URL, then a
 * string resource. Callers get the finished instance through getClient.
 */
package com.lordedex.api.impl.utils

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.commonsware.cwac.netsecurity.OkHttp3Integrator
import com.commonsware.cwac.netsecurity.TrustManagerBuilder
import com.lordedex.api.R
import com.lordedex.api.impl.networking.AuthenticationExpiredReceiver
import com.lordedex.api.impl.networking.LordedexImpl
import com.lordedex.api.impl.networking.interceptor.HttpLoggingInterceptorExcludedEndpointsWrapper
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class RetrofitClient(
    context: Context, authenticationUtils: AuthenticationUtils,
    endpointUrlString: String?
) {

    /**
     * Timeouts are in seconds, applied in init: 5 s to connect, 30 s to read.
     */
    private val CONNECT_TIMEOUT = 5L
    private val READ_TIMEOUT = 30L

    private val retrofit: Retrofit

    companion object {
        private const val CUSTOM_URL_KEY = "custom_url"
        private const val LOCALE_SEPARATOR = "-"

        /**
         * Converts the default locale to a tag. On Lollipop and later toLanguageTag turns en_US
         * into "en-US". On older versions the tag is built by hand as language + "-" + country,
         * which also gives "en-US", but a locale with no country gives "en-".
         */
        private fun getLocaleString(): String {
            val locale = Locale.getDefault()

            // XXX : Ignoring the existence of locales that have script and/or
            // variant information.

            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                locale.toLanguageTag()
            } else {
                locale.language + LOCALE_SEPARATOR + locale.country
            }

        }
    }

    init {
        val endpointUrl: String?
        endpointUrl = if (endpointUrlString.isNullOrEmpty()) {
                getEndpointUrl(context)
            } else {
                endpointUrlString
            }

        val clientBuilder = OkHttpClient().newBuilder()

        // 10 MiB HTTP response cache
        val cacheSize: Long = 10 * 1024 * 1024 // 10 MiB
        val cacheFile = File(context.cacheDir, "http")
        val cache = Cache(cacheFile, cacheSize)
        clientBuilder.cache(cache)

        clientBuilder.addInterceptor(AuthenticationInterceptor(context, authenticationUtils))

        // If installing the manifest trust config throws either caught exception, the error is
        // only logged and the client is built without it.
        val trustManagerBuilder = TrustManagerBuilder().withManifestConfig(context)

        try {
            // Apply the manifest network security config to the client
            OkHttp3Integrator.applyTo(trustManagerBuilder, clientBuilder)

        } catch (e: NoSuchAlgorithmException) {
            Timber.d(
                "Attempt to use trust anchor for API 23 and below failed: ${e.stackTraceToString()}"
            )
        } catch (e: KeyManagementException) {
            Timber.e(
                "Attempt to use trust anchor for API 23 and below failed: ${e.stackTraceToString()}"
            )

        }


        clientBuilder.addInterceptor(AddContentLengthHeaderInterceptor())

        // HTTP request logging, full bodies only when logging is enabled
        val logger = HttpLoggingInterceptor()
        // isLoggingEnabled is read only here, so changing it later has no effect on a client that
        // is already built.
        val logLevel = if (SdkSupportUtil.isLoggingEnabled) {
            HttpLoggingInterceptor.Level.BODY
        } else {
            HttpLoggingInterceptor.Level.NONE
        }

        logger.level = logLevel
        // Keep tokens out of the logs
        logger.redactHeader("Authorization")
        logger.redactHeader("Developer-Token")
        setLoggingInterceptor(clientBuilder, logger)

        clientBuilder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
        clientBuilder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)

        val client = clientBuilder.build()


        /* Build the Retrofit instance */
        val builder = Retrofit.Builder()
        builder.addConverterFactory(ScalarsConverterFactory.create())
        builder.addConverterFactory(GsonConverterFactory.create(GsonUtil.GSON))
        builder.baseUrl(endpointUrl)
        builder.client(client)
        // Makes Retrofit check each service interface's methods as soon as the service is created,
        // instead of on first call.
        builder.validateEagerly(true)
        this.retrofit = builder.build()
    }

    /**
     * The logger is wrapped so that requests to the listed paths are kept out of the log, while
     * all other requests are logged at the level chosen above.
     */
    private fun setLoggingInterceptor(
        clientBuilder: OkHttpClient.Builder,
        logger: HttpLoggingInterceptor
    ) {
        clientBuilder.addInterceptor(
            HttpLoggingInterceptorExcludedEndpointsWrapper(
                // Excluded logging where it can bloat the logs
                listOf(
                    "/update_door_status",
                    "/actions/resend_verification_code/?role=CUSTOMER"
                ),
                logger
            )
        )
    }

    /**
     * A non-empty custom_url preference overrides the endpoint_url string resource. An empty or
     * missing preference falls back to the resource.
     */
    fun getEndpointUrl(context: Context): String {
        val applicationContext = context.applicationContext
        val preferences = MassivSharedPreferences(applicationContext)
        val customEndpointURL = preferences.getString(CUSTOM_URL_KEY, "")

        return if (TextUtils.isEmpty(customEndpointURL)) {
            context.getString(R.string.endpoint_url)
        } else {
            customEndpointURL.orEmpty()
        }
    }

    fun getClient(): Retrofit {
        return retrofit as Retrofit
    }


    /**
     * Adds an explicit "Content-Length: 0" header to DELETE requests only. Every other request is
     * passed on unchanged.
     */
    private class AddContentLengthHeaderInterceptor : Interceptor {
        companion object {
            internal val CONTENT_LENGTH_HEADER_KEY = "Content-Length"
        }

        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            val isDeleteRequest = originalRequest.method == RequestMethod.DELETE

            val authenticatedRequest = originalRequest.newBuilder()
            if (isDeleteRequest) {
                authenticatedRequest.header(CONTENT_LENGTH_HEADER_KEY, "0")
            }

            return chain.proceed(authenticatedRequest.build())
        }

        private object RequestMethod {
            const val DELETE = "DELETE"
        }
    }

    /**
     * Adds the auth token and app and device identity headers to each request, and reacts to 401
     * responses.
     */
    private class AuthenticationInterceptor(context: Context, authenticationUtils: AuthenticationUtils) :
        Interceptor {
        private val authenticationUtils: AuthenticationUtils
        private val context: Context

        init {
            this.authenticationUtils = authenticationUtils
            // Keeps the application context rather than the caller's context, so an Activity
            // passed in is not held for the interceptor's lifetime.
            this.context = context.applicationContext
        }

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            val authenticatedRequest = originalRequest.newBuilder()
            authenticatedRequest.method(originalRequest.method, originalRequest.body)

            val authToken = authenticationUtils.getAuthorizationToken(context)
            val environmentAuthToken = authenticationUtils.environmentAuthToken
            // The token is sent as "JWT <token>". When the token is null or empty, no
            // Authorization header is added and the request goes out without it.
            if (!authToken.isNullOrEmpty()) {
                authenticatedRequest.header(AUTHORIZATION_HEADER_KEY, String.format("JWT %s", authToken))
            }
            // The SdkSupportUtil getters are declared to throw NullParameterException. Converting
            // it to IOException makes OkHttp report it as an ordinary call failure.
            try {
                val appPackageName = SdkSupportUtil.getAppPackageName()

                // Every identity header, and the Developer-Token header, is added only when a
                // package name is available.
                if (appPackageName != null) {
                    authenticatedRequest.header(APP_PACKAGE_NAME_HEADER_KEY, appPackageName)

                    val appVersionCode = SdkSupportUtil.getAppVersionCode() ?: throw IllegalStateException("No app version code was set.")


                    val appVersionName = SdkSupportUtil.getAppVersionName() ?: throw IllegalStateException("No app version name was set.")


                    // The same locale tag is sent twice, as x-locale and as Accept-Language.
                    val localeString = getLocaleString()
                    val manufacturer = Build.MANUFACTURER
                    val model = Build.MODEL
                    val platformVersion = Build.VERSION.RELEASE


                    authenticatedRequest.header(APP_VERSION_CODE_HEADER_KEY, appVersionCode.toString())
                    authenticatedRequest.header(APP_VERSION_NAME_HEADER_KEY, appVersionName)
                    authenticatedRequest.header(DEVICE_LOCALE_HEADER_KEY, localeString)
                    authenticatedRequest.header(ACCEPT_LANGUAGE, localeString)
                    authenticatedRequest.header(DEVICE_MANUFACTURER_HEADER_KEY, manufacturer)
                    authenticatedRequest.header(DEVICE_MODEL_HEADER_KEY, model)
                    authenticatedRequest.header(DEVICE_PLATFORM_NAME_HEADER_KEY, DEVICE_PLATFORM_NAME_HEADER_VALUE)
                    authenticatedRequest.header(DEVICE_PLATFORM_VERSION_HEADER_KEY, platformVersion)

                    // The environment token gets the same "JWT " prefix as the user token, but
                    // goes in the Developer-Token header.
                    if (environmentAuthToken != null && environmentAuthToken.isNotEmpty()) {
                        authenticatedRequest.header(
                            ENVIRONMENT_AUTH_TOKEN_KEY,
                            String.format("JWT %s", environmentAuthToken)
                        )
                    }
                }
            } catch (e: NullParameterException) {
                throw IOException(e)
            }


            val response = chain.proceed(authenticatedRequest.build())

            // On a 401 the expiry listeners are notified, but the response is still returned to
            // the caller unchanged.
            if (response.code == LordedexImpl.HttpResponse.UNAUTHORIZED.code) {
                // The access token has expired, notify listeners.
                AuthenticationExpiredReceiver.onInternalAuthTokenExpired()
            }

            return response
        }

        companion object {
            /**
             * Names of the custom headers, plus the fixed platform value "Android".
             */
            private val ACCEPT_LANGUAGE = "Accept-Language"
            private val AUTHORIZATION_HEADER_KEY = "Authorization"
            private val APP_PACKAGE_NAME_HEADER_KEY = "x-name"
            private val APP_VERSION_CODE_HEADER_KEY = "x-subversion"
            private val APP_VERSION_NAME_HEADER_KEY = "x-version"
            private val DEVICE_LOCALE_HEADER_KEY = "x-locale"
            private val DEVICE_MANUFACTURER_HEADER_KEY = "x-manufacturer"
            private val DEVICE_MODEL_HEADER_KEY = "x-model"
            private val DEVICE_PLATFORM_NAME_HEADER_KEY = "x-platform"
            private val DEVICE_PLATFORM_NAME_HEADER_VALUE = "Android"
            private val DEVICE_PLATFORM_VERSION_HEADER_KEY = "x-os-version"
            private val ENVIRONMENT_AUTH_TOKEN_KEY = "Developer-Token"
        }
    }
}
