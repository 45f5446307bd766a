/*
 * A Volley HurlStack that opens each connection through an OkHttp 2 URL factory wrapped by New
 * Relic instrumentation. Construction rejects a null client and gives it a socket factory from a
 * new TLS context. It then loads certificate transparency hosts for the environment named in the
 * cc_environment resource. The URL factory is built last, so it wraps the client after these
 * changes.
 */
package com.pelnenix.bearing.net.httpclient

import com.android.volley.toolbox.HurlStack
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.newrelic.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.OkUrlFactory

import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException

import javax.net.ssl.SSLContext

class OkHttpStack @JvmOverloads constructor(client: OkHttpClient? = OkHttpClient()) : HurlStack() {
    private val urlFactory: OkUrlFactory
    /**
     * List of hosts that require certificate transparency protection
     */
    private val certificateTransparencyHosts: List<String>

    init {
        // The default argument always supplies a client, so null can only come from a caller
        // passing it explicitly.
        if (client == null) {
            throw NullPointerException("Client must not be null.")
        }
        try {
            val sslContext = SSLContext.getInstance("TLS")
            // Null key managers, trust managers and random source make the context use the
            // platform defaults.
            sslContext.init(null, null, null)
            client.sslSocketFactory = sslContext.socketFactory
        } catch (e: NoSuchAlgorithmException) {
            // Gracefully fail with reduced security
        } catch (e: KeyManagementException) {
            // A key management failure aborts construction instead of leaving the client's socket
            // factory unchanged.
            throw AssertionError("Could not establish encryption key")
        }

        val environment = ApplicationDelegate.getContext().getString(R.string.cc_environment)
        certificateTransparencyHosts = CertificateTransparencyUtil.getHosts(environment)

        urlFactory = OkUrlFactory(client)
    }

    override fun createConnection(url: URL): HttpURLConnection {
        return OkHttp2Instrumentation.open(urlFactory, url)
    }
}
