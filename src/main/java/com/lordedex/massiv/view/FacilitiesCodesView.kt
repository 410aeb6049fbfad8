/*
 * Shows a fuel card list and a parking access code in one layout, with a single reload button for
 * both. A reload click clears the shown flag of each section that has a listener, shows a loading
 * message for the parking code, and calls those listeners. The host then reports results through
 * setFuelCards, setParkingCode or showParkingCodeError. Two flags, fuelCardsShown and
 * parkingCodeShown, track which sections hold current data, and the help button listener is asked
 * to hide the button only when both are set. Listeners must be registered before a click, since
 * the click handler calls only those present at that moment.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.FuelAccessPinBinding
import com.lordedex.api.impl.responses.fuelcard.FuelCard
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.massiv.adapter.FuelCardAdapter
import com.toyotaconnected.share.R

/**
 * A combined implementation of fuel codes and parking codes.
 */
class FacilitiesCodesView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: FuelAccessPinBinding
    /**
     * Set on a reload click and read and cleared only in showErrorText, so a parking code error
     * after a reload makes the help button visible once.
     */
    private var parkingCodeLoading = false
    /**
     * Both flags start true, so a section with no reload listener never has its flag cleared and
     * never stops the help button from being hidden.
     */
    private var parkingCodeShown = true
    private var fuelCardsShown = true

    private var helpButtonVisibilityToggleListener: HelpButtonVisibilityToggleListener? = null
    private var multipurposePinReloadListener: MultipurposePinReloadListener? = null
    private var parkingCodeReloadListener: ParkingCodeReloadListener? = null

    init {
        binding = FuelAccessPinBinding.inflate(LayoutInflater.from(context), this, true)

        // The button stays disabled until setFuelCards, setParkingCode or showParkingCodeError
        // enables it again.
        binding.codeReload.setOnClickListener {
            this.parkingCodeLoading = true
            binding.codeReload.isEnabled = false

            // Copied into a local because Kotlin cannot smart-cast a mutable property, so the null
            // check and the call use the same reference.
            val parkingCodeReloadListenerCopy = parkingCodeReloadListener
            if (parkingCodeReloadListenerCopy != null) {
                // Cleared first so updateHelpButtonVisibility cannot hide the help button until
                // setParkingCode delivers the new code.
                parkingCodeShown = false
                showBoldText(
                    binding.parkingCode,
                    context.getString(R.string.vehicle_details_parking_access_code_info),
                    context.getString(R.string.loading_message)
                )
                parkingCodeReloadListenerCopy.onParkingCodeReload()
            }

            val multipurposePinReloadListenerCopy = multipurposePinReloadListener
            if (multipurposePinReloadListenerCopy != null) {
                // Keeps the help button from being hidden until setFuelCards runs again.
                fuelCardsShown = false
                multipurposePinReloadListenerCopy.onReload()
            }
        }
    }

    fun setHelpButtonVisibilityToggleListener(helpButtonVisibilityToggleListener: HelpButtonVisibilityToggleListener) {
        this.helpButtonVisibilityToggleListener = helpButtonVisibilityToggleListener
    }

    fun setMultipurposePinReloadListener(multipurposePinReloadListener: MultipurposePinReloadListener) {
        this.multipurposePinReloadListener = multipurposePinReloadListener
    }

    fun setParkingCodeReloadListener(parkingCodeReloadListener: ParkingCodeReloadListener) {
        this.parkingCodeReloadListener = parkingCodeReloadListener
    }

    /**
     * Also marks the fuel section as shown and enables and shows the reload button, even when the
     * list is null or empty.
     */
    fun setFuelCards(fuelCards: List<FuelCard>?) {
        binding.loading.visibility = GONE
        fuelCardsShown = true
        updateHelpButtonVisibility()
        binding.codeReload.isEnabled = true

        if (fuelCards == null || fuelCards.isEmpty()) {
            binding.fuelCards.visibility = GONE
        } else {
            binding.fuelCards.visibility = VISIBLE
            // A new adapter and layout manager are built on every call, replacing whatever the
            // list held before.
            val adapter = FuelCardAdapter(fuelCards)
            val layoutManager = LinearLayoutManager(context)
            binding.fuelCards.apply {
                setAdapter(adapter)
                setLayoutManager(layoutManager)
                isNestedScrollingEnabled = false
                setHasFixedSize(true)
            }
        }

        binding.codeReload.visibility = VISIBLE
    }

    /**
     * Leaves the reload button untouched, and keeps the help button from being hidden until
     * setFuelCards runs again.
     */
    fun hideFuelCards() {
        fuelCardsShown = false
        binding.fuelCards.visibility = GONE
    }

    fun setParkingCode(pinText: String?) {
        parkingCodeShown = true
        updateHelpButtonVisibility()
        binding.codeReload.isEnabled = true

        // Null, empty or whitespace-only text such as "  " hides the code line but still counts as
        // shown for the help button check.
        if (pinText.isNullOrBlank()) {
            binding.parkingCode.visibility = GONE
        } else {
            showBoldText(
                binding.parkingCode,
                context.getString(R.string.vehicle_details_parking_access_code_info),
                pinText
            )
        }

        binding.codeReload.visibility = VISIBLE
    }

    /**
     * Unlike setParkingCode, this leaves the flag false, so the help button is not hidden.
     */
    fun showParkingCodeError() {
        parkingCodeShown = false
        showErrorText(
            binding.parkingCode,
            context.getString(R.string.vehicle_details_parking_access_code_info),
            context.getString(R.string.vehicle_details_code_error)
        )
    }

    /**
     * Only ever hides the button, and only when online, with both sections shown and a listener
     * set. Making it visible again happens only in showErrorText.
     */
    private fun updateHelpButtonVisibility() {
        if (context != null &&
            NetworkAdapter.isOnline() &&
            fuelCardsShown &&
            parkingCodeShown &&
            helpButtonVisibilityToggleListener != null
        ) {
            helpButtonVisibilityToggleListener!!.onVisibilityChanged(GONE)
        }
    }

    private fun showBoldText(view: TextView, boldText: String, normalText: String) {
        // The first argument stays regular and everything after it is bold. For example, "Code:"
        // (5 chars) and "1234" give "Code:   1234" (12 chars), and the span runs from 5 to 12,
        // bolding the three spaces and the value.
        val displayText = boldText + "   " + normalText
        val spannable = SpannableString(displayText)
        val boldSpan = StyleSpan(Typeface.BOLD)
        spannable.setSpan(
            boldSpan,
            boldText.length,
            displayText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        view.setText(spannable, TextView.BufferType.SPANNABLE)
        view.visibility = VISIBLE
    }

    private fun showErrorText(view: TextView, normalText: String, boldText: String) {
        // Makes the help button visible only for the first error after a reload click, because the
        // flag is cleared here.
        if (this.parkingCodeLoading) {
            helpButtonVisibilityToggleListener?.onVisibilityChanged(VISIBLE)
            this.parkingCodeLoading = false
        }

        binding.codeReload.isEnabled = true
        binding.codeReload.visibility = VISIBLE
        // The error color runs from the end of the label to the end of the text, so only the
        // spaces and the error message are colored.
        val displayText = normalText + "   " + boldText
        val spannable = SpannableString(displayText)
        val errorColorSpan = ForegroundColorSpan(context.getColor(R.color.reservation_codes_error_text))
        spannable.setSpan(
            errorColorSpan,
            normalText.length,
            displayText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        view.setText(spannable, TextView.BufferType.SPANNABLE)
        view.visibility = VISIBLE
    }

    /**
     * Interface implemented by listeners that will be notified when the help button should toggle its visibility
     */
    interface HelpButtonVisibilityToggleListener {
        /**
         * Invoked to notify listeners that the help button should change its visibility to the requested
         * level.
         */
        fun onVisibilityChanged(visibility: Int)
    }

    /**
     * Interface implemented by objects that are able to reload parking codes
     */
    interface ParkingCodeReloadListener {
        /**
         * Notifies listener that parking codes should reload.
         */
        fun onParkingCodeReload()
    }

    /**
     * Interface implemented by objects that are able to reload fuel/parking pin
     */
    interface MultipurposePinReloadListener {
        /**
         * Notifies listener that fuel codes should reload.
         */
        fun onReload()
    }
}
