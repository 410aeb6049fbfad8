/*
 * Finds the ended rental, fills the rating card and the vehicle card, and loads the rating
 * reasons. It then either sends the rating through Carsharing or skips it. Both the successful
 * send and the skip call onRentalRated with the rental's id.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.availability.RentalStateManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.view.RateCardView
import com.lordedex.massiv.view.RateRentalVehicleCardView
import com.toyotaconnected.share.R

/**
 * Asks for a rating of the rental that just ended: stars, the reasons the backend offers, and a
 * comment. Sending (or closing) tells RentalStateManager the rental was rated.
 */
class RateRentalFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_rate_rental, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The rental RentalStateManager found ended, unrated.
        val rental: Rental = RentalStateManager.getInstance()?.rental2 ?: Lordedex.getInstance().getRental() ?: run {
            dismiss()
            return
        }
        val rateCard = view.findViewById<RateCardView>(R.id.rate_card)
        // A rental without a vehicle leaves the vehicle card unfilled.
        rental.vehicle?.let { view.findViewById<RateRentalVehicleCardView>(R.id.rate_vehicle_card).setVehicle(it) }
        // The reasons arrive asynchronously; isAdded stops them from being set on a sheet that was
        // already dismissed.
        Carsharing.getInstance().getRatingReasons({ }) { reasons -> if (isAdded) rateCard.setRatingReasonsModel(reasons.toMutableList()) }
        view.findViewById<Button>(R.id.rate_rental_send).setOnClickListener {
            // Rating, feedback and reasons are read from the card at tap time. Only the success
            // callback marks the rental rated and closes the sheet; dismissAllowingStateLoss lets
            // that happen even after the state was saved.
            Carsharing.getInstance().rateRental(rental, rateCard.rating, rateCard.feedback, rateCard.selectedReasons, { }) {
                RentalStateManager.getInstance()?.onRentalRated(rental.id)
                if (isAdded) dismissAllowingStateLoss()
            }
        }
        view.findViewById<Button>(R.id.rate_rental_skip).setOnClickListener {
            // Skipping also marks the rental rated, without sending anything.
            RentalStateManager.getInstance()?.onRentalRated(rental.id)
            dismiss()
        }
    }

    companion object {
        @JvmField
        val TAG: String = RateRentalFragment::class.java.simpleName
    }
}
