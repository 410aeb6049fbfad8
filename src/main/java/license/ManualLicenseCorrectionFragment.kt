/*
 * Puts the licence form inside the verification step layout, pre-fills it from the scan data in
 * the arguments, and submits the result through DriverLicenseViewModel. The fragment is its own
 * submit listener. onLicenseSubmitted parses both dates and only then calls submitLicense. The
 * observed view state drives the progress display and an error toast, and on Confirmed it asks the
 * shared registration view model to show its current step. Create the fragment with newInstance so
 * that the verification data is in its arguments.
 */
package license

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.DriverVerificationStepBinding
import app.config.Toaster
import com.lordedex.massiv.fragment.BaseRegistrationFragment
import com.lordedex.massiv.ui.registration.identityverification.driver.IdentityVerificationData
import com.lordedex.massiv.view.DriverVerificationLicenseInfoView
import com.toyotaconnected.share.R
import di.AnalyticsProvider
import driverlicense.DriverLicenseViewModel
import driverlicense.DriverLicenseViewModel.ViewState
import listener.LicenseSubmitListener
import util.AppDateUtils
import viewmodel.provideViewModel
import java.text.ParseException
import java.util.Date
import java.util.Locale

/**
 * The sign-up's licence form: filled in from the licence step's scan where it read one, checked
 * and completed by the customer, and saved as the customer's driver's licence.
 */
class ManualLicenseCorrectionFragment : BaseRegistrationFragment(), LicenseSubmitListener {

    private lateinit var binding: DriverVerificationStepBinding
    private lateinit var licenseForm: DriverVerificationLicenseInfoView
    private lateinit var viewModel: DriverLicenseViewModel

    /**
     * This is read from the arguments on every access. Missing arguments or a null parcel fall
     * back to an empty IdentityVerificationData, so neither the form nor the submit ever gets
     * null.
     */
    private val verificationData: IdentityVerificationData
        get() = arguments?.getParcelable(VERIFICATION_DATA) ?: IdentityVerificationData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DriverVerificationStepBinding.inflate(inflater, container, false)
        // The form view is created in code and added to the step's card; setupViews relies on
        // licenseForm being assigned here.
        licenseForm = DriverVerificationLicenseInfoView(inflater.context)
        binding.bottomTopCard.addView(licenseForm)
        return binding.root
    }

    override fun setupViews() {
        val provider = AnalyticsProvider.from(requireActivity())
        // The lambda supplies the view model from the activity's AnalyticsProvider.
        viewModel = provideViewModel(this, DriverLicenseViewModel::class.java) { provider.driverLicenseViewModel() }
        licenseForm.setLicenseInfoFromScan(verificationData)
        licenseForm.setOnSubmitLicenseClickListener(this)
        // Observing with viewLifecycleOwner ties the updates to the view's lifetime; states other
        // than the four listed are ignored.
        viewModel.viewState().observe(viewLifecycleOwner) { state ->
            when (state) {
                is ViewState.ShowProgress -> showProgress(R.string.progress_loading_title)
                is ViewState.HideProgress -> hideProgress()
                is ViewState.GeneralError -> Toaster.show(context, getString(R.string.general_error))
                is ViewState.Confirmed -> sharedRegistrationViewModel.showCurrentStep()
                else -> Unit
            }
        }
    }

    /** The dates are read in the device's date pattern; one that does not read is named in a message. */
    override fun onLicenseSubmitted(fullName: String, driversLicenseNumber: String, expirationDateString: String, dateOfBirthString: String, state: String) {
        // The expiry date is parsed first. If it fails, only its toast shows and the date of birth
        // is not checked, so each submit shows at most one date error.
        val expirationDate = parse(expirationDateString, R.string.registration_error_expiration) ?: return
        val dateOfBirth = parse(dateOfBirthString, R.string.registration_error_dob) ?: return
        viewModel.submitLicense(verificationData, driversLicenseNumber, expirationDate, dateOfBirth, state)
    }

    private fun parse(text: String, errorId: Int): Date? = try {
        AppDateUtils.parse(text)
    } catch (e: ParseException) {
        // The message is filled with the local date pattern in upper case, so a pattern dd/MM/yyyy
        // is shown as DD/MM/YYYY.
        Toaster.show(context, getString(errorId, AppDateUtils.getLocalPattern(false).uppercase(Locale.getDefault())))
        null
    }

    override fun getScreenName(): String = getString(R.string.registration_license_form_screen_shown)

    companion object {
        val TAG: String = ManualLicenseCorrectionFragment::class.java.simpleName
        private const val VERIFICATION_DATA = "com.toyotaconnected.share.VerificationData"

        // A null verificationData is stored as null, and the getter then falls back to an empty
        // one.
        fun newInstance(verificationData: IdentityVerificationData?) = ManualLicenseCorrectionFragment().apply {
            arguments = Bundle().apply { putParcelable(VERIFICATION_DATA, verificationData) }
        }
    }
}
