/*
 * Hosts a web view that, once its view is created, applies a pending title and loads a URL that
 * were set beforehand through setters.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.WebviewBinding
import app.config.Logger

class WebviewFragment : BaseFragment() {

    private var url: String? = null
    private var pendingTitle: String? = null
    private var extraHeaders: Map<String, String>? = null

    companion object {
        @JvmField
        val TAG: String = WebviewFragment::class.java.simpleName
    }

    private lateinit var binding: WebviewBinding

    /**
     * Must be called before onViewCreated, because the title is read only once there.
     */
    fun setPendingTitle(title: String?) {
        pendingTitle = title
    }

    /**
     * Also read only in onViewCreated, and a null URL skips loading.
     */
    fun setUrl(url: String?) {
        this.url = url
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = WebviewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (pendingTitle != null) {
            setTitle(pendingTitle)
        }
        if (url != null) {
            Logger.d("WebviewFragment", "" + url)
            // Passes the fragment itself along with the URL and the header map.
            binding.webView.loadUrl(url, extraHeaders, this)
        }
    }
}
