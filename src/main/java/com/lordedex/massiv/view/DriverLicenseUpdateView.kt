/*
 * Shows a license-update banner only while updating licenses is enabled in settings, the
 * customer's license has expired and an update is pending. Attaching builds the helpers,
 * subscribes to customer changes and wires the update button; detaching disposes the subscription
 * and removes the click listener. setActivity must run before the button is clicked, because
 * reading activityReference before it is assigned throws.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.MainActivity
import com.toyotaconnected.share.R
import app.config.ApplicationHelper
import app.config.MainActivityHelper
import app.config.ProfileModeManager
import app.config.RegistrationFlowHelper
import java.lang.ref.WeakReference

class DriverLicenseUpdateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var profileTypeHelper: ProfileModeManager
    private lateinit var registrationFlowHelper: RegistrationFlowHelper
    /**
     * Assigned only on attach and disposed on detach.
     */
    private var customerObservable: Observable? = null
    /**
     * Held weakly so the view does not keep the activity alive; a cleared reference makes clicks
     * do nothing.
     */
    private lateinit var activityReference: WeakReference<MainActivity>

    init {
        inflate(context, R.layout.driver_license_reupload_view, this)
    }

    private fun showBanner() {
        findViewById<LinearLayout>(R.id.licenseUpdateBanner).visibility = VISIBLE
    }

    fun hideBanner() {
        findViewById<LinearLayout>(R.id.licenseUpdateBanner).visibility = GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        profileTypeHelper =
            ProfileModeManager(ApplicationHelper.getInstance(context), Lordedex.getInstance())
        registrationFlowHelper =
            RegistrationFlowHelper.getInstance(Lordedex.getInstance(), profileTypeHelper)
        // The first callback is empty; each customer passed to the second goes to showFor.
        customerObservable = Lordedex.getInstance().observeCustomer({ }, { customer -> showFor(customer) })
        findViewById<AppCompatButton>(R.id.updateButton).setOnClickListener {
            onUpdateClicked(it)
        }
    }

    private fun showFor(customer: Customer?) {
        // A null settings flag counts as false, and a null customer hides the banner.
        if ((Lordedex.getInstance().settings.customerUpdatingDriversLicenseEnabled ?: false) &&
            (customer != null && customer.licenseHasExpired) &&
            registrationFlowHelper.isLicenseUpdatePending()
        ) {
            showBanner()
        } else {
            hideBanner()
        }
    }

    /** Shows or hides the banner again for the logged-in customer as last loaded (the screen came back). */
    fun refresh() {
        // The attach check also keeps this from reading registrationFlowHelper before
        // onAttachedToWindow has assigned it.
        if (isAttachedToWindow) showFor(Lordedex.getInstance().getLoggedInCustomer())
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        customerObservable?.dispose()
        // The listener is set again by the next onAttachedToWindow.
        findViewById<AppCompatButton>(R.id.updateButton).setOnClickListener(null)
    }

    private fun onUpdateClicked(view: View) {
        activityReference.get()?.let { activity ->
            registrationFlowHelper.setLicenseUpdatePending(true)
            MainActivityHelper.forActivity(activity).launchLicenseUpdate(activity)
        }
    }

    fun setActivity(activity: MainActivity) {
        activityReference = WeakReference<MainActivity>(activity)
    }
}
