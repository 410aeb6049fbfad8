package com.lordedex.massiv.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.lordedex.massiv.activity.ActivityHost
import com.lordedex.massiv.fragment.BaseFragment
import com.toyotaconnected.share.R

/**
 * A WebView that keeps its pages inside the app and shows the screen's loader while a page loads.
 */
class EnhancedWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    /** Loads [url] with the loader of [host] shown until the page has finished. */
    fun loadUrl(url: String?, host: ActivityHost) {
        load(url, null, { host.showLoader(R.string.loading) }, { host.hideLoader() })
    }

    /** Loads [url] with [headers] and the progress of [fragment]'s screen shown until the page has finished. */
    fun loadUrl(url: String?, headers: Map<String, String>?, fragment: Fragment) {
        val screen = fragment as? BaseFragment
        load(url, headers, { screen?.showLoading(R.string.loading) }, { screen?.hideLoading() })
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun load(url: String?, headers: Map<String, String>?, onStart: () -> Unit, onFinish: () -> Unit) {
        if (url.isNullOrEmpty()) return
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) = onStart()
            override fun onPageFinished(view: WebView, url: String?) = onFinish()
        }
        if (headers == null) loadUrl(url) else loadUrl(url, headers)
    }
}
