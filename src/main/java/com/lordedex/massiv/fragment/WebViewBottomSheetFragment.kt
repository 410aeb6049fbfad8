/*
 * Shows a web page in a bottom sheet sized to 80% of the screen height. The URL passed to
 * newInstance is loaded through the sheet's own web view, together with the host activity.
 */
package com.lordedex.massiv.fragment

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.BottomSheetWebViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lordedex.massiv.activity.ActivityHost
import com.lordedex.massiv.activity.MainActivity

class WebViewBottomSheetFragment : BottomSheetDialogFragment() {
    private lateinit var asyncRequestHelper: ActivityHost

    private lateinit var binding: BottomSheetWebViewBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host must be MainActivity; any other context is rethrown as a ClassCastException
            // with a descriptive message.
            asyncRequestHelper = context as MainActivity
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement AsyncRequestHelper")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = BottomSheetWebViewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null when the fragment was not created through newInstance.
        val url = arguments?.getString("web_view_url")
        binding.webView.loadUrl(url, asyncRequestHelper)

        // Scale the height (0.8 of total height).
        val scaledHeight = (Resources.getSystem().displayMetrics.heightPixels * 0.8).toInt()
        val scrollContainerParams = binding.scrollContainer.layoutParams
        // Changes the existing params object in place rather than assigning a new one.
        scrollContainerParams.height = scaledHeight
    }

    companion object {
        fun newInstance(url: String): WebViewBottomSheetFragment {
            val fragment = WebViewBottomSheetFragment()
            val args = Bundle()
            args.putString("web_view_url", url)
            fragment.arguments = args
            return fragment
        }
    }
}
