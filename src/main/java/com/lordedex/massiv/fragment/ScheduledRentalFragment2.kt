/*
 * Shows a live rental's return details. The fragment keeps the current ScheduledRental, taken from
 * its arguments in onViewCreated and later replaced through updateRental, refreshScheduledRental
 * or checkScheduledOverdue. Each change is pushed to binding.liveRentalView's return-by display.
 * The extend button opens a RentalExtensionFragment for the kept rental as a child dialog, one at
 * a time by tag.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.LiveRentalContainerBinding
import com.toyotaconnected.share.R
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.api.impl.responses.Vehicle
import org.joda.time.DateTime
import org.joda.time.Period

class ScheduledRentalFragment2 : BaseRentalFragment() {

    override fun updateTimeInfo(counterDescription: String, counterTimerPeriod: Period, startDateTime: DateTime) {
    }

    /**
     * Lets liveRentalView apply the rental; when it reports no update, only the return-by time is
     * set. The view's result is returned unchanged.
     */
    override fun checkScheduledOverdue(scheduledRental: ScheduledRental): Boolean {
        this.scheduledRental = scheduledRental
        val rentalUpdated = binding.liveRentalView.applyScheduledRental(scheduledRental)
        if (!rentalUpdated) {
            applyScheduledRental(scheduledRental)
        }
        return rentalUpdated
    }

    /** The live rental's scheduled rental changed (CarsharingFragment's rental updates). */
    fun updateRental(scheduledRental: ScheduledRental) = refreshScheduledRental(scheduledRental)

    /**
     * Stores the rental before setupRentalView and the return-by update, so a later extend click
     * uses this rental.
     */
    fun refreshScheduledRental(scheduledRental: ScheduledRental) {
        this.scheduledRental = scheduledRental
        setupRentalView()
        applyScheduledRental(scheduledRental)
    }

    /** The rental whose return-by time shows; the extension sheet extends it. */
    private var scheduledRental: ScheduledRental? = null

    /** The return details' extend button opens the extension sheet for the shown rental. */
    private fun onExtendClick() {
        // Does nothing until a rental has been stored from arguments or an update.
        val rental = scheduledRental ?: return
        val tag = RentalExtensionFragment::class.java.simpleName
        // The tag check stops a second extension sheet opening on repeated taps while one is
        // showing.
        if (childFragmentManager.findFragmentByTag(tag) == null) {
            RentalExtensionFragment.newInstance(rental).show(childFragmentManager, tag)
        }
    }

    private fun applyScheduledRental(scheduledRental: ScheduledRental) {
        binding.liveRentalView.setReturnBy(scheduledRental)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LiveRentalContainerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A rental missing from the arguments leaves scheduledRental null until an update arrives.
        arguments?.let { argData ->
            argData.getParcelable<ScheduledRental>(scheduledRentalKey)?.also { scheduledRental ->
                this.scheduledRental = scheduledRental
                applyScheduledRental(scheduledRental)
            }
        }
        // The safe call leaves no handler when the layout has no extend button.
        view.findViewById<View>(R.id.extend_button)?.setOnClickListener { onExtendClick() }
    }

    companion object {
        private val vehicleKey: String = "VEHICLE_KEY"
        private val scheduledRentalKey = "SCHEDULED_RENTAL_KEY"

        @JvmStatic
        fun newInstance(vehicle: Vehicle, scheduledRental: ScheduledRental): ScheduledRentalFragment2 {
            return ScheduledRentalFragment2().apply {
                arguments = Bundle().also { bundle ->
                    bundle.putParcelable(vehicleKey, vehicle)
                    bundle.putParcelable(scheduledRentalKey, scheduledRental)
                }
            }
        }
    }
}
