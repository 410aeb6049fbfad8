/*
 * Shows one web page full-screen in a WebView built in code, under a title from the caller;
 * start() packs the title and URL as extras that onCreate reads back.
 */
package com.lordedex.massiv.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/** A web page on its own screen, under a title (the member agreement, licence help pages). */
class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_TITLE)
        val webView = WebView(this)
        // A plain WebViewClient keeps the links the page follows inside this WebView rather than
        // handing them to another app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // start() accepts a null URL, and then nothing is loaded.
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_URL = "url"

        @JvmStatic
        fun start(context: Context, title: String, url: String?) {
            context.startActivity(
                Intent(context, WebViewActivity::class.java).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_URL, url)
            )
        }
    }
}
