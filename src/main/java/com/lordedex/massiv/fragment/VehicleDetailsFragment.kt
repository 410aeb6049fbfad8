/*
 * Shows a vehicle's reservation details in the reservation container layout. newInstance stores
 * the vehicle in the argument bundle under vehicleKey. Once the view exists, the reservation view
 * is switched to station-based mode and refreshed. Calls to updateTimeInfo do nothing here.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.ReservationContainerBinding
import com.lordedex.api.impl.responses.Vehicle
import org.joda.time.DateTime
import org.joda.time.Period

class VehicleDetailsFragment : BaseVehicleFragment() {
    companion object {
        val vehicleKey = "VEHICLE_KEY"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param vehicle Vehicle
         * @return A new instance of VehicleDetailsFragment.
         */
        @JvmStatic
        fun newInstance(vehicle: Vehicle): VehicleDetailsFragment {
            val fragment = VehicleDetailsFragment()
            val args = Bundle()
            args.putParcelable(vehicleKey, vehicle)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Fills the base class's binding. The layout is inflated without attaching it to the
        // container, and the fragment framework adds the returned root.
        binding = ReservationContainerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Station-based mode is set before the refresh, so the refresh already uses it.
        binding.reservationView.setStationBased(true)
        binding.reservationView.refresh()
    }

    /**
     * This view shows no elapsed-time counter, so the timing values passed in are ignored.
     */
    override fun updateTimeInfo(
        counterDescription: String,
        counterTimerPeriod: Period,
        startDateTime: DateTime
    ) {
        // No-op
    }
}
