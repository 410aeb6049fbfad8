/*
 * Shows the About screen: a version line, an optional custom endpoint editor and a list of
 * document links that open in a web view. On view creation the fragment builds the fixed entries
 * from the view model's page URLs, wraps them in an AboutAdapter, and then asks the view model to
 * load the privacy policy. Loaded states append their documents to the same aboutItems list the
 * adapter holds, so that list must be rebuilt before the adapter is created. A tapped entry is
 * routed through showDocument, which swaps a WebviewFragment into the content frame.
 */
package com.lordedex.massiv.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.URLUtil
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.AboutBinding
import app.config.FragmentTransactions
import app.config.StringResources
import app.config.applyCustomUrl
import app.torretix.AboutViewModel
import app.factory.AboutViewModelFactory
import com.lordedex.api.impl.utils.MassivSharedPreferences
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.adapter.AboutAdapter
import com.toyotaconnected.share.BuildConfig
import com.toyotaconnected.share.R

class AboutFragment : BaseFragment() {
    companion object {
        @JvmField
        val TAG = AboutFragment::class.java.simpleName
    }

    private var aboutItems: MutableList<TwoTextSource> = mutableListOf()
    private var adapter: AboutAdapter? = null

    private lateinit var aboutViewModel: AboutViewModel
    private lateinit var binding: AboutBinding

    /**
     * Builds the view model from a factory given the application and the Lordedex singleton; if no
     * activity is attached, aboutViewModel stays uninitialised and later use of it would throw.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let {
            val factory = AboutViewModelFactory(it.application, Lordedex.getInstance())
            aboutViewModel = ViewModelProvider(this, factory)[AboutViewModel::class.java]
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AboutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        setTitle(R.string.about_header)
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeAboutState()

        // A detached fragment has no resources, so the flag falls back to false and the custom URL
        // block is hidden.
        val isCustomUrlEnabled = context?.resources?.getBoolean(R.bool.CUSTOM_URL_ENABLED) ?: false
        val versionDisplay = getString(R.string.version_data_display, getString(R.string.version_display), BuildConfig.VERSION_NAME)
        binding.versionText.text = versionDisplay

        if (isCustomUrlEnabled) {
            binding.customUrlLayout.visibility = View.VISIBLE
            // Shows the stored custom endpoint if one is saved, otherwise the default endpoint
            // resource.
            val endpointLabel = getString(R.string.custom_url_label, getEndpointUrl(context))
            binding.customUrlLabel.text = endpointLabel
        } else {
            binding.customUrlLayout.visibility = View.GONE
        }

        // Must run before the adapter is built, because it replaces aboutItems with a fresh list
        // and the adapter keeps whichever list it is given.
        buildAboutItems()

        adapter = AboutAdapter(aboutItems) {
            showDocument(it.url, it.title)
        }

        val layoutManager = LinearLayoutManager(context)
        binding.aboutList.apply {
            adapter = this@AboutFragment.adapter
            this.layoutManager = layoutManager
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
        }

        // Results come back through the state observer registered above, which adds the loaded
        // documents to the list.
        aboutViewModel.loadPrivacyPolicy()

        binding.customUrlInput.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only the Done action is consumed and applies the typed URL; returning false for
                // other actions leaves them to the default editor handling.
                return when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        val url = v.text.toString()
                        applyCustomUrl(url, activity)
                        true
                    }
                    else -> false
                }
            }
        })
    }

    private fun observeAboutState() {
        aboutViewModel.getState().observe(viewLifecycleOwner) { state ->
            handleAboutState(state)
        }
    }

    /**
     * Loading and Idle drive the progress indicator, and Failed goes to the base failure handler.
     * For Loaded, each document becomes an entry with the agreement icon; an entry already in the
     * list by contains is skipped, so a repeated Loaded state adds nothing new. The adapter is
     * refreshed once after the loop.
     */
    private fun handleAboutState(state: AboutViewModel.AboutState) {
        when (state) {
            is AboutViewModel.AboutState.Loading -> showLoading(state.messageId)
            is AboutViewModel.AboutState.Idle -> hideLoading()
            is AboutViewModel.AboutState.Failed -> onFailure(state.error)
            is AboutViewModel.AboutState.Loaded -> {
                val documents = state.documents
                for (document in documents) {
                    val url = document.documentUrl
                    val title = document.documentTitle
                    val icon = context?.let {
                        ContextCompat.getDrawable(it, R.drawable.ico_agreement_about) }
                    val privacyPolicyItem = TwoTextSource(url, title, icon)
                    if (!aboutItems.contains(privacyPolicyItem)) {
                        aboutItems.add(privacyPolicyItem)
                    }
                }
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Adds up to four fixed entries in the order about, FAQ, parking guidelines and partners, each
     * only when its URL passes isValidUrl and the item reports both texts set; with no valid URLs
     * the list starts empty.
     */
    private fun buildAboutItems() {
        aboutItems = mutableListOf()
        if (aboutViewModel.getAboutPageUrl().isValidUrl()) {
            val url = aboutViewModel.getAboutPageUrl()
            val title = getString(R.string.about_how_it_works)
            val icon = context?.let {
                ContextCompat.getDrawable(it, R.drawable.ico_info_about) }
            val aboutItem = TwoTextSource(url, title, icon)
            addItemIfValid(aboutItem)
        }

        if (aboutViewModel.getFaqPageUrl().isValidUrl()) {
            val url = aboutViewModel.getFaqPageUrl()
            val title = getString(R.string.about_faq)
            val icon = context?.let {
                ContextCompat.getDrawable(it, R.drawable.ico_faq_about) }
            val faqItem = TwoTextSource(url, title, icon)
            addItemIfValid(faqItem)
        }

        if (aboutViewModel.getParkingFaqPageUrl().isValidUrl()) {
            val url = aboutViewModel.getParkingFaqPageUrl()
            val title = getString(R.string.about_parking_guidelines)
            val icon = context?.let {
                ContextCompat.getDrawable(it, R.drawable.ico_parking_about) }
            val parkingFaqItem = TwoTextSource(url, title, icon)
            addItemIfValid(parkingFaqItem)
        }

        if (aboutViewModel.getAboutPartnersUrl().isValidUrl()) {
            val url = aboutViewModel.getAboutPartnersUrl()
            val title = getString(R.string.menu_about_partners)
            val icon = context?.let {
                ContextCompat.getDrawable(it, R.drawable.ico_partners) }
            val partnersItem = TwoTextSource(url, title, icon)
            addItemIfValid(partnersItem)
        }
    }

    private fun String?.isValidUrl(): Boolean {
        return !isNullOrEmpty() && URLUtil.isValidUrl(this)
    }

    private fun addItemIfValid(item: TwoTextSource) {
        if (item.areBothSet()) {
            aboutItems.add(item)
        }
    }

    /**
     * The URL is encoded before use; the .pdf test runs on the raw URL, and a PDF is loaded
     * through an embedded viewer that receives the encoded URL as a query parameter. A null URL
     * leaves the web view with no URL set, while the title is always passed on.
     */
    private fun showDocument(url: String?, title: String?) {
        val fragment = WebviewFragment().apply {
            url?.let { src ->
                val encodedUrl = StringResources.encodeUrl(src)
                if (src.endsWith(".pdf")) {
                    setUrl("https://docs.google.com/gview?embedded=true&url=$encodedUrl")
                } else {
                    setUrl(encodedUrl)
                }
            }
            setPendingTitle(title)
        }
        FragmentTransactions.replace(
            parentFragmentManager, R.id.content_frame,
            fragment, WebviewFragment.TAG, true
        )
    }

    /**
     * Reads the "custom_url" preference; when it is null or empty, including when the context is
     * null, it returns the endpoint_url resource, which is itself null without a context.
     */
    private fun getEndpointUrl(context: Context?): String? {
        val customUrl = context?.let {
            MassivSharedPreferences(it.applicationContext).getString("custom_url", "")
        }
        return if (TextUtils.isEmpty(customUrl)) context?.getString(R.string.endpoint_url) else customUrl
    }
}
