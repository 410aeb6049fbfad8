package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.LiveRentalContainerBinding
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.api.impl.responses.Vehicle
import org.joda.time.DateTime
import org.joda.time.Period

/**
 * Rental screen that sets the live rental view's return-by time from a ScheduledRental argument.
 */
class ScheduledRentalFragment2 : BaseRentalFragment() {

    /**
     * Counter updates are ignored here.
     */
    override fun updateTimeInfo(counterDescription: String, counterTimerPeriod: Period, startDateTime: DateTime) {
    }

    /**
     * If the view reports no update, the return-by time is applied directly, but false is still
     * returned to the caller.
     */
    override fun checkScheduledOverdue(scheduledRental: ScheduledRental): Boolean {
        val rentalUpdated = binding.liveRentalView.applyScheduledRental(scheduledRental)
        if (!rentalUpdated) {
            applyScheduledRental(scheduledRental)
        }
        return rentalUpdated
    }

    fun refreshScheduledRental(scheduledRental: ScheduledRental) {
        // Rebuilds the rental view first and then sets the return-by time on the rebuilt view.
        setupRentalView()
        applyScheduledRental(scheduledRental)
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
        // Missing arguments or a missing rental leave the view unset. The vehicle stored by
        // newInstance is not read here.
        arguments?.let { argData ->
            argData.getParcelable<ScheduledRental>(scheduledRentalKey)?.also { scheduledRental ->
                applyScheduledRental(scheduledRental)
            }
        }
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
