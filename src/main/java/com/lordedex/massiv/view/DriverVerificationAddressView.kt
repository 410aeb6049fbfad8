/*
 * A form card that collects a postal address in five text fields and passes the entered values to
 * an `AddressSubmitListener` when the submit button is clicked. `setupViews` looks up the fields
 * and the button, fills the list of validated fields, then calls the parent setup and sets the
 * click handler. The validated list holds only city, zip code and the first street line. The five
 * field texts and the parent's saved state are kept together in one `Bundle` across save and
 * restore.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import viewmodel.AddressViewModel
import factory.ViewModelFactory
import com.toyotaconnected.share.R

class DriverVerificationAddressView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ValidatingFormCardView(context) {

    // The hosting context is expected to be a FragmentActivity
    val activity: FragmentActivity by lazy {
        // The cast runs on first access, which is in `initViewModel` during `setupViews`. If the
        // context is not a `FragmentActivity`, it fails there with a `ClassCastException` carrying
        // a clearer message.
        try {
            context as FragmentActivity
        } catch (e: ClassCastException) {
            throw ClassCastException("Please ensure that the provided Context is a valid FragmentActivity")
        }
    }

    private lateinit var btnSubmitAddress: DebouncingButton
    /**
     * Declared as a plain `View`, so every read or write of its text casts it first.
     */
    private lateinit var state: View
    private lateinit var streetAddress0: ValidatingEditText
    private lateinit var streetAddress1: ValidatingEditText
    private lateinit var city: ValidatingEditText
    private lateinit var zipCode: ValidatingEditText

    private val validatingViews = ArrayList<ValidatingView>()

    /**
     * Null until `setOnAddressSubmitClickListener` is called; until then the safe call makes
     * submit clicks do nothing.
     */
    private var addressSubmitListener: AddressSubmitListener? = null

    private fun initViewModel() {
        val viewModelFactory = ViewModelFactory(activity.application)
        val viewModel: AddressViewModel =
                ViewModelProvider(activity, viewModelFactory).get(AddressViewModel::class.java)
    }

    /**
     * Reads all five field texts at click time and passes them in the order the listener interface
     * declares.
     */
    private fun onSubmitClick(view: View) {
        val state = (this.state as ValidatingTextView).getText()
        addressSubmitListener?.onAddressSubmitted(
                streetAddress0.getText(),
                streetAddress1.getText(),
                city.getText(),
                state,
                zipCode.getText()
        )
    }

    private fun collectValidatingViews() {
        validatingViews.add(city)
        validatingViews.add(zipCode)
        validatingViews.add(streetAddress0)
    }

    /**
     * `btnSubmitAddress` is `lateinit`, so calling this before `setupViews` throws
     * `UninitializedPropertyAccessException`.
     */
    override fun getDebouncingButton(): DebouncingButton {
        return btnSubmitAddress
    }

    override fun getValidatingViews(): ArrayList<ValidatingView> {
        return validatingViews
    }

    override fun setupViews() {
        btnSubmitAddress = findViewById(R.id.button_driver_verification_address_submit)
        state = findViewById<View>(R.id.et_driver_verification_address_state)
        streetAddress0 = findViewById(R.id.et_driver_verification_address_street_0)
        streetAddress1 = findViewById(R.id.et_driver_verification_address_street_1)
        city = findViewById(R.id.et_driver_verification_address_city)
        zipCode = findViewById(R.id.et_driver_verification_addresss_zip)

        // The views must be found before this call, since the list stores them. It also runs
        // before super.setupViews(), so getValidatingViews() already returns the filled list there.
        collectValidatingViews()

        super.setupViews()
        initViewModel()

        // The click handler is set only after the parent setup and the view model setup have run.
        btnSubmitAddress.setOnClickListener { v: View -> onSubmitClick(v) }
    }

    /**
     * A `Bundle` here is the one built by `onSaveInstanceState`. Its field texts are put back, and
     * the parent's own state, stored under `SUPER_STATE`, is unwrapped and passed on. Any other
     * `Parcelable` goes to the parent unchanged.
     */
    override fun onRestoreInstanceState(instanceState: Parcelable) {

        if (instanceState is Bundle) {
            streetAddress0.setText(instanceState.getString(ADDRESS_STREET))
            streetAddress1.setText(instanceState.getString(ADDRESS_APARTMENT))
            city.setText(instanceState.getString(ADDRESS_CITY))
            (state as ValidatingEditText).setText(instanceState.getString(ADDRESS_STATE))
            zipCode.setText(instanceState.getString(ADDRESS_ZIP))

            super.onRestoreInstanceState(instanceState.getParcelable(SUPER_STATE))
        } else {
            super.onRestoreInstanceState(instanceState)
        }
    }

    /**
     * The parent's state is nested inside the bundle rather than returned, so restore must unwrap
     * it by the same key.
     */
    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()

        val bundle = Bundle()

        bundle.putString(ADDRESS_STREET, streetAddress0.getText())
        bundle.putString(ADDRESS_APARTMENT, streetAddress1.getText())
        bundle.putString(ADDRESS_CITY, city.getText())
        bundle.putString(ADDRESS_STATE, (state as ValidatingTextView).getText())
        bundle.putString(ADDRESS_ZIP, zipCode.getText())
        bundle.putParcelable(SUPER_STATE, superState)

        return bundle
    }

    fun setOnAddressSubmitClickListener(onAddressSubmitClickListener: AddressSubmitListener) {
        addressSubmitListener = onAddressSubmitClickListener
    }

    /**
     * `streetSuffix` is the only nullable argument; it receives the second street line.
     */
    interface AddressSubmitListener {
        fun onAddressSubmitted(
                street: String,
                streetSuffix: String?,
                city: String,
                state: String,
                zipCode: String
        )
    }

    /**
     * Save and restore read and write the same keys, so changing one string changes both sides
     * together.
     */
    private companion object {
        private const val ADDRESS_STREET = "com.toyotaconnected.share.AdressStreet"
        private const val ADDRESS_APARTMENT = "com.toyotaconnected.share.AddressApartment"
        private const val ADDRESS_CITY = "com.toyotaconnected.share.AddressCity"
        private const val ADDRESS_STATE = "com.toyotaconnected.share.AddressState"
        private const val ADDRESS_ZIP = "com.toyotaconnected.share.AddressZip"
        private const val SUPER_STATE = "com.toyotaconnected.share.InstanceState"
    }
}
