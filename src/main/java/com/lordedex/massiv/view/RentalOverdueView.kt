/*
 * Shows a tappable notice for an overdue rental. Its text joins a fixed description with a
 * formatted difference between two dates. The layout is inflated once in init. binding is cleared
 * on detach and restored on attach from inflatedBinding, which keeps the same instance. Taps are
 * forwarded to the hosting activity only when the context is a BaseActivity.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.RentalOverdueBinding
import app.config.DateFormatter
import com.lordedex.massiv.activity.BaseActivity
import com.toyotaconnected.share.R
import java.util.Date

class RentalOverdueView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var binding: RentalOverdueBinding? = null
    private var inflatedBinding: RentalOverdueBinding? = null
    /**
     * Throws while the view is detached, because the binding is cleared then.
     */
    private val requireBinding: RentalOverdueBinding get() = binding!!

    private fun openActivityPrompt() {
        // Only a context that is itself a BaseActivity is handled; any other context, including
        // one that wraps an activity, ignores the tap.
        if (context is BaseActivity) {
            (context as BaseActivity).onRentalOverdueClick()
        }
    }

    init {
        binding = RentalOverdueBinding.inflate(LayoutInflater.from(context), this, true)
        inflatedBinding = binding
        // Set once on the root view, the listener survives detach and reattach because only the
        // binding reference is cleared.
        binding?.rootLayout?.setOnClickListener { openActivityPrompt() }
    }

    fun setOverdueDescription(currentDate: Date, scheduledRentalEndDate: Date) {
        val description = binding?.descriptionText
        // The result is the overdue string, one space, then DateFormatter's text for the two
        // dates, passed with the current date first.
        description?.text = String.format(
            "%s %s",
            context.getString(R.string.vehicle_details_rental_overdue_description),
            DateFormatter.formatTimeDifference(currentDate, scheduledRentalEndDate, context)
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reuses the binding from init; nothing is inflated again.
        binding = inflatedBinding
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Reattaching restores the binding; until then description updates do nothing.
        binding = null
    }
}
