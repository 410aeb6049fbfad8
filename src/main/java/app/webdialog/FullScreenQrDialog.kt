/*
 * Shows a URL full screen in a WebView inside a dialog fragment, with an optional title and
 * optional extra request headers. The constructor is private, so instances come from
 * Launcher.show, which builds the dialog and shows it at once. The onShown callback fires from the
 * dialog's show listener, and the close button dismisses the fragment.
 */
package app.webdialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.binding.QrDialogBinding
import com.toyotaconnected.share.R

class FullScreenQrDialog private constructor(
    private val url: String,
    private val title: String?,
    private val headers: Map<String, String>?,
    private val onShownCallback: (() -> Unit)?,
) : DialogFragment() {
    private lateinit var binding: QrDialogBinding

    /**
     * The show listener goes on the dialog built by the superclass, so the callback runs when the
     * window is actually shown.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).apply {
        setOnShowListener(::notifyShown)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = true

        // attachToParent is false because the fragment attaches the returned root view itself.
        binding = QrDialogBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.closeButton.setOnClickListener(::closeOnClick)
        binding.titleText.text = title
        // A plain WebViewClient keeps followed links inside this WebView instead of passing them
        // to another app.
        binding.webView.webViewClient = WebViewClient()
        // Non-null headers go with the request; when headers is null the elvis branch loads the
        // URL without them.
        headers?.also { binding.webView.loadUrl(url, it) } ?: binding.webView.loadUrl(url)
    }

    /**
     * The class simple name is used as the fragment tag.
     */
    fun showIn(fragmentManager: FragmentManager) = show(fragmentManager, FullScreenQrDialog::class.java.simpleName)

    override fun getTheme(): Int = R.style.FullScreenQrDialog

    companion object Launcher {
        fun show(
            fragmentManager: FragmentManager,
            url: String,
            title: String? = null,
            headers: Map<String, String>? = null,
            onShown: (() -> Unit)? = null,
        ) = FullScreenQrDialog(
            url = url,
            title = title,
            headers = headers,
            onShownCallback = onShown,
        ).apply { showIn(fragmentManager) }
    }

    private fun notifyShown(dialog: DialogInterface) {
        onShownCallback?.invoke()
    }

    private fun closeOnClick(view: View) {
        dismiss()
    }
}
