/*
 * Shows a dialog pinned to the top of the screen that lets the user switch between a personal and
 * a business profile, or shows a placeholder instead of the choices. onCreate sets up the window
 * and picks the first content from isBusinessMode. After that, a rental observation takes over,
 * and each rental update swaps between the placeholder and the profile list. The observation is
 * kept in subscription, disposed in onStop and recreated in onStart. Picking a profile reports the
 * choice to callback and then dismisses the dialog.
 */
package com.lordedex.massiv.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.interfaces.Lordedex
import com.toyotaconnected.share.R
import app.config.Analytics2
import app.config.ApplicationHelper
import app.config.ProfileModeManager
import callback.ProfileSwitcherCallBackInterface
import com.squareup.picasso.Picasso

class ProfileSwitcherDialog(
    contexts: Context,
    private val isBusinessMode: Boolean,
    private val topOffset: Int,
    private val callback: ProfileSwitcherCallBackInterface
) : Dialog(contexts) {

    /**
     * The current rental observation. Null means none is active, which is what onStart checks
     * before subscribing again.
     */
    private var subscription: Observable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics2.trackSelection(context.getString(R.string.b2b_profile_switcher_selected), "button")

        // Fires only when the dialog is cancelled, not when the click handlers in bindProfiles
        // call dismiss().
        setOnCancelListener{
            Analytics2.trackSelection(context.getString(R.string.b2b_profile_switcher_cancel_selected), "button")
        }
        window?.let { window ->

            setContentView(R.layout.profile_switcher_dialog)
            applyWindowLayout(window) // Applies Layout related things

            if (!isBusinessMode) {
                bindProfiles()
            } else {
                showPlaceholder()
            }

            // From here on, rental updates decide the content regardless of isBusinessMode.
            observeRental();
        }
    }

    private fun applyWindowLayout(window: Window) {
        val layoutParams = window.attributes.apply {
            gravity = Gravity.TOP
            x = 0
            y = topOffset
            // Clears only the dim bit: ANDing with the inverted mask keeps every other flag, so
            // the screen behind the dialog is not dimmed.
            flags = flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
        }
        // Reassigning the attributes is what applies the changed values to the window.
        window.attributes = layoutParams

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Remove the default background of the dialog
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onStart() {
        super.onStart()
        // onStart follows onCreate, which already set subscription, so this only subscribes again
        // after onStop has cleared it. The window check skips subscribing when there is no window
        // to hold content.
        if (subscription == null && window != null) {
            observeRental()
        }
    }

    override fun onStop() {
        super.onStop()
        subscription?.dispose()
        subscription = null
    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        super.setOnDismissListener(listener)
        // Disposes the observation whenever a dismiss listener is set but keeps the reference, so
        // onStop still calls dispose on it and then clears it.
        subscription?.dispose()
    }

    // Shows the placeholder while a rental is booked or reserved, the profiles otherwise
    private fun observeRental() {
        // The first argument is an empty lambda, so only the rental callback changes the UI.
        // Example: a reserved rental shows the placeholder, while a null rental or one neither
        // booked nor reserved binds the profiles.
        subscription = Lordedex.getInstance().observeRental({}) { rental ->
            if (rental != null && (rental.isBooked || rental.isReserved)) {
                showPlaceholder()
            } else {
                bindProfiles()
            }
        }
    }

    private fun bindProfiles() {
        showContent()

        // Each choice logs the selection, hands it to callback and then closes the dialog.
        findViewById<ConstraintLayout>(R.id.layout_switch_to_personal).setOnClickListener {
            Analytics2.trackSelection(context.getString(R.string.b2b_profile_switcher_personal_selected), "button")
            callback.selectPersonal()
            dismiss()
        }

        findViewById<ConstraintLayout>(R.id.layout_switch_to_business).setOnClickListener {
            Analytics2.trackSelection(context.getString(R.string.b2b_profile_switcher_business_selected), "button")
            callback.selectBusiness()
            dismiss()
        }

        // With no logged-in customer, the text and logo views keep what the layout gives them. The
        // business fields come through as null when businessEntity is absent.
        Lordedex.getInstance().getLoggedInCustomer()?.let { customer ->
            findViewById<AppCompatTextView>(R.id.text_view_full_name).text = customer.fullName
            findViewById<AppCompatTextView>(R.id.text_view_email_address).text = customer.email
            findViewById<AppCompatTextView>(R.id.text_view_business_ent_name).text = customer.businessEntity?.name
            findViewById<AppCompatTextView>(R.id.text_view_business_email_address).text = customer.businessEmail

            Picasso.with(context)
                .load(customer.businessEntity?.logoURL)
                .into(findViewById<ImageView>(R.id.image_view_business_ent_logo))
        }

        // Exactly one of the two check marks ends up visible. INVISIBLE keeps the hidden one's
        // space, so the rows do not shift.
        val profileModeManager = ProfileModeManager(ApplicationHelper.getInstance(context), Lordedex.getInstance())

        if (profileModeManager.isBusinessProfile) {
            findViewById<ImageView>(R.id.image_view_active_business).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.image_view_active_personal).visibility = View.INVISIBLE
        } else {
            findViewById<ImageView>(R.id.image_view_active_business).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.image_view_active_personal).visibility = View.VISIBLE
        }
    }

    private fun showPlaceholder() {
        // showPlaceholder and showContent are exact opposites, so after either call exactly one of
        // the two views is showing.
        findViewById<ConstraintLayout>(R.id.layout_profile_switcher).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.text_view_profile_placeholder).visibility = View.VISIBLE
    }

    private fun showContent() {
        findViewById<ConstraintLayout>(R.id.layout_profile_switcher).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.text_view_profile_placeholder).visibility = View.GONE
    }
}
