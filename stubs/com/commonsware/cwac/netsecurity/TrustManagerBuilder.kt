// Stand-in for CWAC-NetSecurity's TrustManagerBuilder (com.commonsware.cwac:netsecurity, served only
// from its maker's own repository, which this host cannot reach). That library back-ports the
// manifest's network security configuration to Android 6 and older; from Android 7 on the platform
// applies the configuration itself and the library leaves the client alone. This stand-in does the
// same: on Android 7 and later it records that the platform is in charge; on older releases it uses
// the platform's default trust store (it does not parse the configuration XML).
package com.commonsware.cwac.netsecurity

import android.content.Context
import android.os.Build
import java.security.KeyStore
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class TrustManagerBuilder {

    /** The trust manager to install, or null when the platform applies the configuration. */
    internal var trustManager: X509TrustManager? = null
        private set

    fun withManifestConfig(context: Context): TrustManagerBuilder {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(null as KeyStore?)
            trustManager = factory.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
        }
        return this
    }
}
