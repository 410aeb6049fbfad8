/*
 * Places the address form inside the mailing-address layout and turns its submit into a save
 * through AddressViewModel. The save state then drives three things: the progress dialog, the
 * error display and the shared registration flow's next step. onCreateView builds and attaches the
 * form. setupViews uses addressView and viewLifecycleOwner, so it must run after the view exists.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.binding.MailingAddressBinding
import com.lordedex.massiv.view.DriverVerificationAddressView
import com.toyotaconnected.share.R
import factory.ViewModelFactory
import viewmodel.AddressViewModel

/** The sign-up's mailing address: the address form, saved as the customer's mailing address. */
class IdentityFragment : BaseRegistrationFragment(), DriverVerificationAddressView.AddressSubmitListener {

    private lateinit var binding: MailingAddressBinding
    private lateinit var addressView: DriverVerificationAddressView
    private lateinit var addressViewModel: AddressViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MailingAddressBinding.inflate(inflater, container, false)
        // The form is inflated with bottomView only for its layout parameters (attach is false)
        // and then attached explicitly on the next line.
        addressView = inflater.inflate(R.layout.driver_verification_address_view, binding.bottomView, false) as DriverVerificationAddressView
        binding.bottomView.addView(addressView)
        return binding.root
    }

    override fun setupViews() {
        // The form's own view model, kept by the activity as the form keeps it.
        addressViewModel = ViewModelProvider(requireActivity(), ViewModelFactory(requireActivity().application))[AddressViewModel::class.java]
        addressView.setOnAddressSubmitClickListener(this)
        // Bound to viewLifecycleOwner, so the observer goes away with the view and a recreated
        // view does not end up with a second one.
        addressViewModel.saveState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is AddressViewModel.SaveState.Saving -> showProgress(R.string.progress_loading_title)
                is AddressViewModel.SaveState.Saved -> {
                    hideProgress()
                    // After a successful save, the shared registration view model is asked to show
                    // its current step.
                    sharedRegistrationViewModel.showCurrentStep()
                }
                is AddressViewModel.SaveState.Failed -> {
                    hideProgress()
                    // The failed state carries its own error, which is shown after the progress
                    // closes, so the form stays on screen for another try.
                    showError(state.error)
                }
            }
        }
    }

    override fun onAddressSubmitted(street: String, streetSuffix: String?, city: String, state: String, zipCode: String) {
        // The listener only passes the fields through; the view model owns the save and reports
        // back through saveState.
        addressViewModel.saveMailingAddress(street, streetSuffix, city, state, zipCode)
    }

    override fun getScreenName(): String = getString(R.string.registration_mailing_address_screen_shown)

    companion object {
        val TAG: String = IdentityFragment::class.java.simpleName

        fun newInstance() = IdentityFragment()
    }
}
