/*
 * Runs the driver-license step of registration. The fragment watches DriverLicenseViewModel's view
 * states and, depending on the extraction method they choose, either adds a scan prompt or hands
 * control back to the shared RegistrationViewModel3 held by the parent fragment. The prompt's
 * button starts a Jumio Netverify scan or the view model's own scan. Results come back through
 * onActivityResult, and typed-in license fields come back through onLicenseSubmitted.
 * onViewCreated must run before onResume and before any state arrives, because it builds the
 * progress dialog and both view models that those paths use.
 */
package com.lordedex.massiv.ui.registration.identityverification.driver

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import com.jumio.core.exceptions.MissingPermissionException
import com.jumio.core.exceptions.PlatformNotSupportedException
import com.jumio.nv.NetverifyDocumentData
import com.jumio.nv.NetverifySDK
import com.jumio.nv.data.document.NVDocumentType
import com.lordedex.api.analytics.reporting.CrashReporter
import com.lordedex.api.domain.verification.model.DocumentSpecification
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.BaseActivity
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.fragment.BaseAboutDialogFragment
import com.lordedex.massiv.view.SheetAction
import com.lordedex.massiv.view.DebouncingButton
import com.lordedex.massiv.view.ValidatingView
import com.toyotaconnected.share.R
import app.binding.DriverVerificationStepBinding
import databinding.ScanLicenseBinding
import di.AnalyticsProvider
import driverlicense.DriverLicenseViewModel
import driverlicense.DriverLicenseViewModel.ViewState
import app.factory.SharedRegistrationViewModelFactory
import listener.LicenseSubmitListener
import navigation.ScanNavigator
import pub.devrel.easypermissions.AfterPermissionGranted
import app.config.Analytics2
import app.config.AppConfig
import util.AppDateUtils
import app.config.DialogFactory
import app.config.Logger
import app.config.PermissionHelper
import app.config.Toaster
import app.torretix.RegistrationViewModel3
import viewmodel.provideViewModel
import java.text.ParseException
import java.util.Date
import java.util.Locale

class DriverLicenseFragment : BaseAboutDialogFragment(), LicenseSubmitListener, ValidatingView.ValidatingEditTextFocusChangeListener {

    /**
     * Holds at most one live Netverify instance. initNetverify creates it, and it is destroyed
     * after each Netverify result or after a failed start.
     */
    private var netverifySdk: NetverifySDK? = null
    /**
     * Set from a ScanTypeChosen state other than NONE. It is read again when the scan button is
     * tapped, so it decides which scanner scanLicense starts.
     */
    private var scanType: ExtractionMethod? = null
    /**
     * Becomes true only when the camera request with code 19 is denied. Once set, later taps show
     * the denied dialog instead of asking the system again.
     */
    private var cameraPermissionDenied = false

    private lateinit var viewModel: DriverLicenseViewModel
    private lateinit var progressDialog: Dialog
    private lateinit var binding: DriverVerificationStepBinding
    private var crashReporter: CrashReporter? = null
    private lateinit var sharedRegistrationViewModel: RegistrationViewModel3
    private var resultListener: ScanResultListener? = null

    companion object {
        val TAG: String = DriverLicenseFragment::class.java.simpleName

        /**
         * Stores the step information under the same key that navigateToScan reads back from
         * arguments.
         */
        fun newInstance(stepInformation: String) =
            DriverLicenseFragment().apply {
                arguments = Bundle().apply {
                    putString("com.toyotaconnected.share.StepInformation", stepInformation)
                }
            }
    }

    private fun destroyNetverify() {
        // Setting the field to null after destroy lets initNetverify's null check and later calls
        // see that no instance is open.
        netverifySdk?.destroy()
        netverifySdk = null
    }

    private val baseActivity: BaseActivity?
        get() = activity as BaseActivity?

    private fun initViewModels() {
        // Both view models are assigned only while the fragment is attached to an activity.
        // observeViewModel and onResume read them without a check.
        activity?.let { activity ->
            val analytics = AnalyticsProvider.from(activity)
            // The view model is scoped to this fragment, and the lambda builds it from the
            // activity's analytics component.
            viewModel = provideViewModel(
                this,
                DriverLicenseViewModel::class.java
            ) {
                analytics.driverLicenseViewModel()
            }

            // Scoping to the parent fragment gives every step nested under that parent the same
            // RegistrationViewModel3. requireParentFragment throws if this fragment is not nested.
            val factory = SharedRegistrationViewModelFactory(activity.application)
            sharedRegistrationViewModel = ViewModelProvider(
                requireParentFragment(),
                factory
            )[RegistrationViewModel3::class.java]
        }
    }

    private fun initNetverify() {
        // Make sure there are never two open instances of Netverify
        if (netverifySdk != null) {
            destroyNetverify()
        }

        // Credentials and data center come from AppConfig. create can throw
        // PlatformNotSupportedException, which startJumioScan catches.
        netverifySdk = NetverifySDK.create(
            activity,
            AppConfig.jumioApiToken,
            AppConfig.jumioApiSecret,
            AppConfig.jumioDataCenter
        )

        // Preselect country, if needed
        val countryCodePreselected = AppConfig.jumioPreselectedCountry
        // Country and document-type preselection are applied together, and only when a preselected
        // country is configured.
        netverifySdk?.let { netverifySdk ->
            if (!TextUtils.isEmpty(countryCodePreselected)) {
                netverifySdk.setPreselectedCountry(countryCodePreselected)
                // Preselect the driver license as document type
                netverifySdk.setPreselectedDocumentTypes(arrayListOf(NVDocumentType.DRIVER_LICENSE))
            }
            // Enable verification and identity verification
            netverifySdk.setEnableVerification(true)
            netverifySdk.setEnableIdentityVerification(true)

            // The !! throws if no customer is logged in. The customer id becomes the scan's user
            // reference.
            val customer = Lordedex.getInstance().getLoggedInCustomer()!!
            netverifySdk.setUserReference(customer.id.toString())
        }
    }

    private fun observeViewModel() {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // progress dialog and binding are not touched afterwards.
        viewModel.viewState().observe(viewLifecycleOwner) { viewState ->
            when (viewState) {
                is ViewState.ShowProgress -> progressDialog.show()
                is ViewState.HideProgress -> progressDialog.dismiss()
                is ViewState.GeneralError -> showGeneralError()
                is ViewState.Verified -> {
                    sharedRegistrationViewModel.submitVerification(viewState.data)
                    sharedRegistrationViewModel.showCurrentStep()
                }
                is ViewState.Confirmed -> {
                    sharedRegistrationViewModel.submitVerification(viewState.data)
                    sharedRegistrationViewModel.showCurrentStep()
                }
                is ViewState.ShowDocumentScan -> navigateToScan(viewState.data)
                is ViewState.ScanTypeChosen -> {
                    when (viewState.scanType) {
                        // NONE skips scanning entirely. Any other method is remembered and routed
                        // through navigateAfterScanType.
                        ExtractionMethod.NONE -> sharedRegistrationViewModel.showCurrentStep()
                        else -> {
                            scanType = viewState.scanType
                            navigateAfterScanType()
                        }
                    }
                }
            }
        }
    }

    private fun showGeneralError() {
        // The sheet's OK action does nothing beyond closing. Its single extra action calls
        // customer support through callSupport.
        baseActivity?.showActionSheet(
            0,
            R.drawable.miv_bottom_sheet_cancel_button_background,
            R.color.miv_bottom_sheet_cancel_text_color,
            null,
            getString(R.string.general_error),
            getString(R.string.identity_verification_generic_error_bottom_sheet_shown),
            getString(R.string.ok),
            getString(R.string.identity_verification_generic_error_bottom_sheet_ok_clicked),
            {},
            listOf(
                SheetAction(
                    R.string.call_customer_support,
                    getString(R.string.identity_verification_generic_error_bottom_call_support_clicked)
                ) { callSupport() }
            )
        )
    }

    private fun setupScanButton(root: View) {
        root.findViewById<DebouncingButton>(R.id.button_scan_license).setOnClickListener {
            scanLicense()
        }
    }

    /**
     * Only the two scan methods show the prompt. Any other value, including null, returns to the
     * shared step flow.
     */
    private fun navigateAfterScanType() {
        when (scanType) {
            ExtractionMethod.JUMIO_SCAN_LICENSE,
            ExtractionMethod.MIV_SCAN_LICENSE -> showScanPrompt()
            else -> sharedRegistrationViewModel.showCurrentStep()
        }
    }

    private fun startJumioScan() {
        // If the SDK is disabled, no scan starts and the user gets the same toast as for an
        // unsupported platform.
        if (AppConfig.isJumioSDKEnabled) {
            try {
                initNetverify()
                Analytics2.logEvent(getString(R.string.registration_jumio_drivers_license_screen_shown), "screen")
                // The activity result returns to onActivityResult under NetverifySDK.REQUEST_CODE.
                startActivityForResult(netverifySdk?.intent, NetverifySDK.REQUEST_CODE)
            } catch (e: PlatformNotSupportedException) {
                context?.let { ctx ->
                    Toaster.show(
                        ctx,
                        getString(R.string.registration_unable_scan_driver_license)
                    )
                }
                crashReporter?.logException(e)
                e.printStackTrace()
                // A failed start destroys the half-made SDK, so the next attempt begins fresh.
                destroyNetverify()
            }
        } else {
            crashReporter?.log("Jumio SDK not enabled")
            Logger.d(TAG, "Jumio SDK not enabled")
            context?.let { ctx ->
                Toaster.show(
                    ctx,
                    getString(R.string.registration_unable_scan_driver_license)
                )
            }
        }
    }

    private fun showScanPrompt() {
        Analytics2.logEvent(getString(R.string.identity_verification_first_screen_shown), "screen")
        // The prompt layout is inflated with no parent and added to topCard. topCard is cleared
        // again when a Netverify scan returns RESULT_OK.
        val scanLicense = ScanLicenseBinding.inflate(layoutInflater, null, false)
        binding.topCard.addView(scanLicense.root)
        setupScanButton(scanLicense.root)
    }

    // 19 is the camera permission request code
    @AfterPermissionGranted(19)
    private fun scanLicense() {
        // The easypermissions annotation calls this method again once request 19 is granted, so a
        // tap that first triggered the permission request continues into the scan.
        try {
            if (PermissionHelper.hasPermission(context)) {
                when (scanType) {
                    ExtractionMethod.JUMIO_SCAN_LICENSE -> startJumioScan()
                    // MIV_SCAN_LICENSE leaves scanning to the view model. Any later
                    // ShowDocumentScan state then reaches navigateToScan.
                    ExtractionMethod.MIV_SCAN_LICENSE -> viewModel.startMivScan()
                    else -> Unit
                }
            } else if (cameraPermissionDenied) {
                showPermissionDeniedDialog()
            } else {
                val osPermissionShown = getString(R.string.identity_verification_os_camera_permission_screen_shown)
                Analytics2.logEvent(osPermissionShown, "screen")
                // The system request is only made while a context is available, and the outcome
                // arrives in onPermissionsGranted or onPermissionsDenied.
                context?.let { PermissionHelper.requestPermission(this, it) }
            }
        } catch (e: MissingPermissionException) {
            crashReporter?.logException(e)
            e.printStackTrace()
        }
    }

    private fun navigateToScan(data: List<DocumentSpecification>) {
        // Passes the document specifications and the step information stored by newInstance to
        // ScanNavigator.
        ScanNavigator.navigate(this, data, arguments?.getString("com.toyotaconnected.share.StepInformation"))
    }

    interface ScanResultListener {
        fun onScanResult(data: DriverLicenseData)
    }

    /**
     * Every field is nullable, although onLicenseSubmitted only builds one with non-null values.
     */
    class DriverLicenseData(
        val fullName: String?,
        val licenseNumber: String?,
        val expirationDate: Date?,
        val dateOfBirth: Date?,
        val state: String?
    )

    override fun onLicenseSubmitted(
        fullName: String,
        driversLicenseNumber: String,
        expirationDateString: String,
        dateOfBirthString: String,
        state: String
    ) {
        /**
         * Expiration is parsed first and returns early on failure, so at most one error toast
         * shows and nothing is forwarded. The toast shows the local date pattern uppercased, so a
         * pattern like mm/dd/yyyy appears as MM/DD/YYYY.
         */
        val expirationDate: Date = try {
            AppDateUtils.parse(expirationDateString)
        } catch (e: ParseException) {
            context?.let { context ->
                Toaster.show(
                    context,
                    getString(
                        R.string.registration_error_expiration,
                        AppDateUtils.getLocalPattern(false).uppercase(Locale.getDefault())
                    )
                )
            }
            return
        }

        /**
         * Date of birth is reached only after the expiration date parsed, and failure follows the
         * same toast-and-return path with the date-of-birth message.
         */
        val dateOfBirth: Date = try {
            AppDateUtils.parse(dateOfBirthString)
        } catch (e: ParseException) {
            context?.let { context ->
                Toaster.show(
                    context,
                    getString(
                        R.string.registration_error_dob,
                        AppDateUtils.getLocalPattern(false).uppercase(Locale.getDefault())
                    )
                )
            }
            return
        }

        val data = DriverLicenseData(
            fullName,
            driversLicenseNumber,
            expirationDate,
            dateOfBirth,
            state
        )
        /**
         * The data is delivered only if a result listener is set; otherwise nothing happens.
         */
        resultListener?.onScanResult(data)
    }

    override fun onFocusGained() {
        // Hide the top card and move the bottom card below the registration header
        binding.topCard.visibility = View.GONE
        val layoutParams = binding.bottomTopCard.layoutParams as RelativeLayout.LayoutParams
        // Passing 0 as the anchor removes a rule, clearing the top and bottom alignments so that
        // BELOW the header can position the card.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
        layoutParams.addRule(RelativeLayout.BELOW, R.id.registration_header_card)
        // Assigning the params back makes the view request a new layout with the changed rules.
        binding.bottomTopCard.layoutParams = layoutParams
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Only the camera request code is tracked. Every grant is still passed to the superclass.
        if (requestCode == 19) {
            Analytics2.trackClick(getString(R.string.identity_verification_os_camera_permission_allow_clicked), "button")
        }
        super.onPermissionsGranted(requestCode, perms)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (requestCode == 19) {
            Analytics2.trackClick(getString(R.string.identity_verification_os_camera_permission_disallow_clicked), "button")
            // Only a denial of request 19 sets the flag, so scanLicense shows the denied dialog on
            // the next tap.
            cameraPermissionDenied = true
        }
        super.onPermissionsDenied(requestCode, perms)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Netverify results are handled only while the SDK is enabled. Result codes other than OK
        // and CANCELED show nothing, but the SDK is still destroyed.
        if (AppConfig.isJumioSDKEnabled && requestCode == NetverifySDK.REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    binding.topCard.removeAllViews()
                    if (data != null) {
                        // Results with no intent, or without the scan data extra, both end in the
                        // scan-failed toast; only present data reaches processScanData.
                        val scanData = data.getParcelableExtra<NetverifyDocumentData>(
                            "com.jumio.nv.NetverifySDK.EXTRA_SCAN_DATA"
                        )

                        Logger.d("Jumioo", "onActivityResult scan data present: " + (scanData != null))
                        if (scanData != null) {
                            viewModel.processScanData(scanData)
                        } else {
                            context?.let { context ->
                                Toaster.show(
                                    context,
                                    getString(R.string.registration_scan_failed)
                                )
                            }
                        }
                    } else {
                        context?.let { context ->
                            Toaster.show(
                                context,
                                getString(R.string.registration_scan_failed)
                            )
                        }
                    }
                }
                Activity.RESULT_CANCELED -> context?.let { context ->
                    Toaster.show(
                        context,
                        getString(R.string.registration_scan_cancelled)
                    )
                }
            }
            // Every Netverify result, including cancel, releases the instance created in
            // initNetverify.
            destroyNetverify()
        } else if (requestCode == 300) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    binding.topCard.removeAllViews()
                    sharedRegistrationViewModel.setStepsPending(false)
                    sharedRegistrationViewModel.submitVerification(null)
                    sharedRegistrationViewModel.showCurrentStep()
                }
                Activity.RESULT_CANCELED -> {
                    context?.let { context -> Toaster.show(context, getString(R.string.registration_scan_cancelled)) }
                }
            }
        }

        // The superclass receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is kept so that state handling, focus changes and activity results can reach
        // topCard and bottomTopCard.
        binding = DriverVerificationStepBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onPause() {
        super.onPause()

        // Only a MainActivity host is notified. Other hosts get nothing.
        if (activity is MainActivity) {
            (activity as MainActivity).onRegistrationStepPaused()
        }
    }

    override fun onResume() {
        super.onResume()

        // If the mailing address is already complete, this step defers to the shared flow.
        // Otherwise refreshState makes the view model emit a state, which the observer above
        // handles.
        if (sharedRegistrationViewModel.isMailingAddressComplete()) {
            sharedRegistrationViewModel.showCurrentStep()
        } else {
            viewModel.refreshState()
        }

        if (activity is MainActivity) {
            (activity as MainActivity).onRegistrationStepResumed()
            // The action bar logo is set only when the host is MainActivity.
            setActionBarLogo(R.drawable.logo_small)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog and view models must exist before observeViewModel subscribes, because the
        // first ShowProgress or Verified state uses them right away.
        progressDialog = DialogFactory.createLoadingDialog(context)
        crashReporter = CrashReporter.getInstance()
        initViewModels()
        observeViewModel()
    }

    private fun callSupport() {
        Analytics2.trackClick(getString(R.string.menu_member_support_selected), "button")
        // The tap is tracked even when the host is not a BaseActivity and no call is placed.
        baseActivity?.callCustomerSupport()
    }
}
