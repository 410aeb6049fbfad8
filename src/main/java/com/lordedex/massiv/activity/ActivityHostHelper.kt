package com.lordedex.massiv.activity

import com.lordedex.api.offline.NetworkAdapter

/** Shared answers for [ActivityHost] implementers. */
object ActivityHostHelper {

    /** The network state that the SDK's network monitor last saw. */
    @JvmStatic
    fun isConnected(host: ActivityHost): Boolean = NetworkAdapter.isOnline()
}
