// Stand-in for CWAC-NetSecurity's OkHttp3Integrator (com.commonsware.cwac:netsecurity, not served by
// a registry this host reaches): installs the trust manager a TrustManagerBuilder chose into an
// OkHttp client, and leaves the client alone when the platform applies the configuration.
package com.commonsware.cwac.netsecurity

import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.SSLContext
import okhttp3.OkHttpClient

object OkHttp3Integrator {

    @JvmStatic
    @Throws(NoSuchAlgorithmException::class, KeyManagementException::class)
    fun applyTo(trustManagerBuilder: TrustManagerBuilder, builder: OkHttpClient.Builder): OkHttpClient.Builder {
        val trustManager = trustManagerBuilder.trustManager ?: return builder
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf(trustManager), null)
        return builder.sslSocketFactory(sslContext.socketFactory, trustManager)
    }
}
