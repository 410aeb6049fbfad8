/*
 * Publishes connectivity changes to NetworkObservablesManager. On API 24 and above, start
 * registers a default-network callback that pushes true from onAvailable and false from onLost. On
 * older releases, start registers this object for the connectivity broadcast, and onReceive works
 * out the state. Only the broadcast path keeps the connected field, logs the state and sends an
 * analytics event. Every call to start adds another registration.
 */
package com.lordedex.api.offline.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.os.Build

import com.lordedex.api.analytics.Analytics
import com.lordedex.api.interfaces.models.AnalyticsEvent
import com.lordedex.api.offline.NetworkObservablesManager

import timber.log.Timber

internal object NetworkStateReceiver : BroadcastReceiver() {

    /**
     * Last state decided by onReceive; it starts false and is kept between broadcasts, so a
     * broadcast that proves neither state republishes the previous value.
     */
    private var connected: Boolean = false

    fun start(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    NetworkObservablesManager.updateObservers(true)
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    NetworkObservablesManager.updateObservers(false)
                }
            })
        } else {
            @Suppress("DEPRECATION")
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            context.registerReceiver(this, filter)
        }
    }

    /**
     * Broadcasts without extras are ignored entirely: no state change, no notification and no
     * analytics.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.extras != null) {
            val connectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // A connected active network wins. Otherwise only an explicit EXTRA_NO_CONNECTIVITY of
            // true clears the flag. For example, an active network that is CONNECTING with the
            // extra absent leaves connected as it was.
            if (activeNetworkInfo != null && activeNetworkInfo.state == NetworkInfo.State.CONNECTED) {
                connected = true
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                connected = false
            }
            // Observers are notified on every broadcast with extras, even when the value did not
            // change.
            NetworkObservablesManager.updateObservers(connected)
            Timber.d("NetworkStateReceiver onReceive connected: $connected")
            Analytics.getInstance().sendAnalyticsEvent(AnalyticsEvent.NETWORK_STATE_CHANGE, mapOf("state" to connected))
        }
    }
}
