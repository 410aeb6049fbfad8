package com.lordedex.api.offline

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit

object NetworkAdapter {

    /**
     * Holds the service obtained from the application context passed to initialize(). Accessing it
     * before initialize() runs throws UninitializedPropertyAccessException.
     */
    @SuppressLint("StaticFieldLeak")
    lateinit var connectivityManager: ConnectivityManager

    private const val HTTP_CONNECT_TIMEOUT = 2L // seconds
    private const val SOCKET_CONNECT_TIMEOUT = 3000 // milliseconds
    private const val MIN_WAIT_TIME = 3000L // milliseconds
    private const val RESPONSE_TIME_THRESHOLD = 1000L // milliseconds
    private const val FAST_ATTEMPT = 6000L // milliseconds
    private const val SLOW_ATTEMPT = 30000L // milliseconds

    /**
     * The reachability probe's address and page are settings (system properties), read on each
     * check: tests and the start point them at this machine (127.0.0.1).
     */
    private val SOCKET_CONNECTION_HOST: String
        get() = System.getProperty("lordedex.reachability.host", "8.8.8.8")
    private val SOCKET_CONNECTION_PORT: Int
        get() = System.getProperty("lordedex.reachability.port", "53").toInt()

    private val CHECK_URL: String
        get() = System.getProperty("lordedex.reachability.url", "https://status.example/external/success.html")

    /**
     * Starts at 0, so the first checkConnection() call is never throttled.
     */
    private var lastCheckTime: Long = 0

    /**
     * Set for the whole check, so a call that arrives while one is running returns immediately.
     */
    private var connectivityCheckInProgress: Boolean = false

    private val dispatcher = Dispatchers.IO
    private val scope = CoroutineScope(dispatcher)
    private var connectivityCheckJob: Job? = null

    var isNetworkFast = true

    private var intervalForChecks = SLOW_ATTEMPT

    /**
     * Null means no check has finished yet.
     */
    var isConnected: Boolean? = null

    fun initialize(applicationContext: Context) {
        val connectivityService = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)

        connectivityManager = connectivityService as ConnectivityManager
    }

    /**
     * Strictly below 1000 ms counts as fast: 999 gives fast, 1000 gives slow.
     */
    fun setNetworkStrength(responseTime: Long) {
        isNetworkFast = responseTime < RESPONSE_TIME_THRESHOLD
    }

    /**
     * An unknown state counts as online, so nothing is blocked before the first check finishes.
     */
    fun isOnline(): Boolean = isConnected ?: true

    fun isNetworkReliable(): Boolean {
        val reliable = isOnline() && isNetworkFast
        Timber.d("isNetworkReliable = %s", reliable)
        return reliable
    }

    /**
     * Blocks for up to 3 s on the socket probe plus the HTTP request, so call it off the main
     * thread. A call within 3 s of the last finished check is skipped.
     */
    fun checkConnection() {
        val now = System.currentTimeMillis()

        if (now - lastCheckTime <= MIN_WAIT_TIME) {
            Timber.d("Ducked connectivity check")
        } else {
            if (connectivityCheckInProgress) return

            connectivityCheckInProgress = true

            // The cheap socket probe runs first. The HTTP request runs only if it succeeds.
            val withinNetworkReachableCheck = attemptSocketConnection()

            if (withinNetworkReachableCheck) {
                val isAppReachable = attemptGetRequest()
                val isOnline = withinNetworkReachableCheck && isAppReachable
                NetworkObservablesManager.updateObservers(isOnline)
                // Poll every 30 s while online and every 6 s while offline, so recovery is noticed
                // sooner.
                intervalForChecks = if (isOnline) {
                    SLOW_ATTEMPT
                } else {
                    FAST_ATTEMPT
                }
            } else {
                NetworkObservablesManager.updateObservers(false)
                intervalForChecks = FAST_ATTEMPT
            }

            connectivityCheckInProgress = false
            // Stamped after the check finishes, so the 3 s window counts from the end of the
            // check.
            lastCheckTime = System.currentTimeMillis()
        }
    }

    /**
     * TCP connect to the probe host and port (by default port 53, DNS, of a public address). Returns true only if the connection
     * opens within 3 s. The socket is closed on every path.
     */
    private fun attemptSocketConnection(): Boolean {
        var result = false
        val socket = Socket()
        val socketAddress = InetSocketAddress(SOCKET_CONNECTION_HOST, SOCKET_CONNECTION_PORT)
        try {
            socket.connect(socketAddress, SOCKET_CONNECT_TIMEOUT)
            result = socket.isConnected
        } catch (t: IOException) {
            Timber.e(t, "Exception during socket connection")
        } finally {
            try {
                socket.close()
            } catch (t: IOException) {
                Timber.e(t, "Failed to close socket")
            }
        }

        return result
    }

    /**
     * Builds a new client on each call and sets only the 2 s connect timeout. A 2xx response gives
     * true. Any exception gives false. use() closes the response.
     */
    private fun attemptGetRequest(): Boolean {
        var result = false
        try {
            val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(HTTP_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .build()
            val request = Request.Builder().url(CHECK_URL).build()
            val response = okHttpClient.newCall(request).execute()
            result = response.use { it.isSuccessful }
        } catch (e: Exception) {
            // Ignore exception, as it indicates that the request was unsuccessful
        }

        return result
    }

    /**
     * Needs both INTERNET and VALIDATED plus a Wi-Fi, cellular or Ethernet transport. Any other
     * transport on its own gives false.
     */
    fun hasNetwork(networkCapabilities: NetworkCapabilities): Boolean =
        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))


    /**
     * Checks right away, then sleeps for intervalForChecks, which each check resets.
     */
    fun startCheckingConnectivity() {
        connectivityCheckJob = scope.launch {
            while (isActive) {
                checkConnection()
                delay(intervalForChecks)
            }
        }
    }

    /**
     * Cancellation takes effect at the next delay. A check already running is not cut short.
     */
    fun stopCheckingConnectivity() {
        connectivityCheckJob?.cancel()
    }
}
