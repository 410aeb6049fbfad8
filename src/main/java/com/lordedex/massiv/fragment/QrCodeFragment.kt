/*
 * Shows a QR-code entry inside the live rental view and passes taps on it to the attached
 * callback. newInstance puts the vehicle into the argument bundle under vehicleKey and sets
 * awaitingReturn directly on the new instance. Each call to updateTimeInfo refreshes the
 * elapsed-time display, gets the view model and lets its canShowQrCode answer decide whether the
 * QR layout is shown and clickable or removed from the layout.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.torretix.AvailableVehiclesViewModel
import app.factory.AvailableVehiclesViewModelFactory
import com.lordedex.api.impl.responses.Vehicle
import org.joda.time.DateTime
import org.joda.time.Period

class QrCodeFragment : BaseRentalFragment() {

    companion object {
        val vehicleKey = "VEHICLE_KEY"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param vehicle Vehicle instance.
         * @param awaitingReturn Awaiting-return flag for the fragment.
         * @return A new instance of QrCodeFragment.
         */
        @JvmStatic
        fun newInstance(vehicle: Vehicle, awaitingReturn: Boolean): QrCodeFragment {
            val fragment = QrCodeFragment()
            val args = Bundle()
            args.putParcelable(vehicleKey, vehicle)
            fragment.arguments = args
            fragment.awaitingReturn = awaitingReturn
            return fragment
        }
    }

    private lateinit var rentalViewModel: AvailableVehiclesViewModel

    override fun updateTimeInfo(
        counterDescription: String,
        counterTimer: Period,
        startDateTime: DateTime
    ) {
        binding.liveRentalView.updateElapsedTime(counterDescription, counterTimer, startDateTime)
        // ViewModelProvider scoped to this fragment returns the same AvailableVehiclesViewModel on
        // later calls, so only the first time update creates the model.
        rentalViewModel = ViewModelProvider(
            this,
            AvailableVehiclesViewModelFactory()
        ).get(AvailableVehiclesViewModel::class.java)

        // GONE removes the layout from the layout pass, rather than only hiding it.
        if (rentalViewModel.canShowQrCode()) {
            binding.liveRentalView.qrCodeLayout.visibility = View.VISIBLE
            binding.liveRentalView.qrCodeLayout.setOnClickListener {
                getQrCode()
            }
        } else {
            binding.liveRentalView.qrCodeLayout.visibility = View.GONE
        }
    }

    private fun getQrCode() {
        // When no callback is attached, a tap on the QR layout does nothing.
        callback?.let { callback ->
            callback.onGateCodeSelectedByButton()
        }
    }
}
