/*
 * A vehicle fragment that shows the reservation view in non-station mode. The vehicle is passed
 * through the fragment arguments. A QR code entry is shown only when the settings require the
 * access API, and tapping it forwards to the RentalInfo host's gate-code handler. For a multi-day
 * rental with a scheduled rental, the view also shows the return date.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.View
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.interfaces.Lordedex
import org.joda.time.DateTime
import org.joda.time.Period

class VehicleQrFragment : BaseVehicleFragment() {

    companion object {
        private val VEHICLE_KEY = "VEHICLE_KEY"

        /**
         * The vehicle is stored as a Parcelable in the arguments, so it survives fragment
         * recreation.
         */
        fun newInstance(vehicle: Vehicle): VehicleQrFragment {
            val fragment = VehicleQrFragment()
            val arguments = Bundle()
            arguments.putParcelable(VEHICLE_KEY, vehicle)
            fragment.arguments = arguments
            return fragment
        }
    }

    private fun openQrScanner() {
        // Does nothing when rentalInfo is null.
        val rentalInfoActivity: RentalInfo? = rentalInfo
        rentalInfoActivity?.onGateCodeSelected()
    }

    override fun updateTimeInfo(counterDescription: String, counterTimer: Period, startDateTime: DateTime) {
        binding.reservationView.startCounter(counterDescription, counterTimer, startDateTime)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.reservationView.setStationBased(false)
        // The non-null assertion throws if this setting is null.
        val isAccessApiRequired = Lordedex.getInstance().settings.isAccessApiRequired!!
        if (isAccessApiRequired) {
            binding.reservationView.qrCodeLayout.visibility = View.VISIBLE
            binding.reservationView.qrCodeLayout.setOnClickListener { openQrScanner() }
        } else {
            binding.reservationView.qrCodeLayout.visibility = View.GONE
        }
        val rental = Lordedex.getInstance().getRental()
        // Return details are shown only when the current rental is multi-day and has a scheduled
        // rental.
        if (rental != null && rental.isMultiDayRental) {
            val scheduledRental = rental.scheduledRental
            if (scheduledRental != null) {
                binding.reservationView.setMultiDayReturnDetails(scheduledRental.endsOnDate)
            }
        }
    }
}
