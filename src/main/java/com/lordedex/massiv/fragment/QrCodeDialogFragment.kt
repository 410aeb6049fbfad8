/*
 * Shows a full-screen QR code dialog. When the view is created it reads a code cached under
 * "qr_code_text" through ApplicationHelper. If one is there, it encodes the code to a bitmap and
 * shows it; otherwise it shows an error state with a retry button. Retry asks the
 * FacilityViewModel to fetch a code. The qrCode observer caches each delivered code, switches to
 * the QR state and draws the bitmap. The cached-code path and the error path each send a
 * screen-shown analytics event carrying a success or failure result.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.binding.FullScreenQrDialogBinding
import app.config.Analytics2
import app.config.ApplicationHelper
import app.config.QrCodeEncoder
import app.torretix.FacilityViewModel
import com.toyotaconnected.share.R

class QrCodeDialogFragment : DialogFragment() {
    private lateinit var binding: FullScreenQrDialogBinding
    /**
     * Reassigned in onCreate to the instance obtained through ViewModelProvider for this fragment;
     * that instance is the one the observer and retry use.
     */
    private var viewModel = FacilityViewModel()

    /**
     * Switches to the error state: error title and subtitle, visible retry button and assistance
     * visuals, and a failure screen event.
     */
    private fun showLoadError() {
        binding.qrRetryButton.visibility = View.VISIBLE
        binding.subtitleText.text = getString(R.string.qr_code_load_error_text)
        binding.titleText.text = getString(R.string.qr_code_load_error_header)
        binding.errorAssistanceText.visibility = View.VISIBLE
        binding.assistanceBackgroundImage.visibility = View.VISIBLE

        //Load Error
        binding.errorAssistanceText.visibility = View.VISIBLE
        binding.assistanceBackgroundImage.visibility = View.VISIBLE
        Analytics2.trackEventWithParams(getString(R.string.facilities_qr_screen_shown),
                "screen",
                getString(R.string.analytics_result),
                getString(R.string.analytics_result_failure))

        // The retry listener is attached only here, so the retry button has no click handler until
        // the error state has been shown.
        binding.qrRetryButton.setOnClickListener(retryListener)
    }

    /**
     * Hides the error parts and shows the success text and image view; callers set the bitmap
     * afterwards.
     */
    private fun showQrCodeState() {
        binding.titleText.text = getString(R.string.parking_info_qr_code)
        binding.subtitleText.text = getString(R.string.qr_code_info)
        binding.qrRetryButton.visibility = View.GONE
        binding.errorAssistanceText.visibility = View.GONE
        binding.assistanceBackgroundImage.visibility = View.GONE

        //QR code state
        binding.successAssistanceText.visibility = View.VISIBLE
        binding.qrCodeImage.visibility = View.VISIBLE
    }

    //region listeners
    private val closeListener = View.OnClickListener { view: View -> onCloseClicked(view) }
    private fun onCloseClicked(view: View) {
        Analytics2.trackClick(getString(R.string.facilities_qr_close_clicked), "button")
        dismiss()
    }

    private val retryListener = View.OnClickListener { view: View -> onRetryClicked(view) }
    private fun onRetryClicked(view: View) {
        Analytics2.trackClick(getString(R.string.facilities_qr_retry_clicked), "button")
        // Throws if the fragment has no context; the fetched code comes back through
        // qrCodeObserver, not as a return value.
        viewModel.fetchQrCode(context!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style must be set before the dialog is built, so this precedes super.onCreate.
        setStyle(STYLE_NORMAL, R.style.FullScreenQrDialog)
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[FacilityViewModel::class.java]
        // The observer is added here and again in onResume, and removed in onPause, so codes are
        // delivered while the dialog is resumed.
        viewModel.qrCode.observe(this, qrCodeObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FullScreenQrDialogBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    private fun onQrCodeReceived(qrCode: String) {
        // Caching the code lets the next opening of the dialog show it at once in onViewCreated,
        // without a fetch.
        ApplicationHelper.getInstance(context!!).setString("qr_code_text", qrCode)
        showQrCodeState()
        // The same dimension is used for width and height, so the encoded bitmap is square.
        val bitmap = QrCodeEncoder.encode(qrCode,
                resources.getDimension(R.dimen.qr_code_height_width).toInt(),
                resources.getDimension(R.dimen.qr_code_height_width).toInt())
        binding.qrCodeImage.setImageBitmap(bitmap)
    }

    override fun onPause() {
        super.onPause()
        viewModel.qrCode.removeObserver(qrCodeObserver)
    }

    override fun onResume() {
        super.onResume()
        viewModel.qrCode.observe(this, qrCodeObserver)
    }

    //Listen to view model and respond when the qr code comes in.
    private val qrCodeObserver: Observer<String> = Observer<String> { qrCode: String -> onQrCodeReceived(qrCode) }

    /**
     * The binding is already inflated by onCreateView at this point.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.qrCloseButton.setOnClickListener(closeListener)
        binding.qrCloseButton.text = getString(R.string.qr_code_info_close_button)

        //If we have a stored QR code, show it immediately. Otherwise show the load error.
        val loadedCode = ApplicationHelper.getInstance(view.context).getString("qr_code_text")
        if (loadedCode != null) {
            showQrCodeState()
            val bitmap = QrCodeEncoder.encode(loadedCode,
                    resources.getDimension(R.dimen.qr_code_height_width).toInt(),
                    resources.getDimension(R.dimen.qr_code_height_width).toInt())
            binding.qrCodeImage.setImageBitmap(bitmap)
            Analytics2.trackEventWithParams(getString(R.string.facilities_qr_screen_shown),
                    "screen",
                    getString(R.string.analytics_result),
                    getString(R.string.analytics_result_success))
        } else showLoadError()
    }

    companion object {
        val TAG = "QR_Dialog"

        /**
         * Returns the dialog even when manager is null, in which case it is never shown.
         */
        fun showQrDialog(manager: FragmentManager?): DialogFragment {
            val dialog = QrCodeDialogFragment()
            if (manager != null) {
                dialog.show(manager, TAG)
            }
            return dialog
        }
    }
}
