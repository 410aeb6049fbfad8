package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.ReservationContainerBinding
import com.lordedex.api.impl.responses.ScheduledRental

/**
 * Base of the reservation sheets: the reserved vehicle with its unlock, cancel and damage buttons,
 * which go to the home screen through [RentalSheetCallback]; the gate code goes through the
 * screen's [RentalInfo].
 */
abstract class BaseVehicleFragment : BaseFragment(), CarsharingFragment.RentalTimerListener {

    protected lateinit var binding: ReservationContainerBinding
    private var callback: RentalSheetCallback? = null
    private var returnFlag = false

    protected val rentalInfo: RentalInfo?
        get() = parentFragment as? RentalInfo

    fun setCallback(callback: RentalSheetCallback?) {
        this.callback = callback
    }

    /** Whether the sheet shows a reservation (unlocking starts the drive at once). */
    fun setReturnFlag(isReservation: Boolean) {
        returnFlag = isReservation
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ReservationContainerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val reservationView = binding.reservationView
        reservationView.unlockLayout.setOnClickListener { callback?.onSheetHidden(returnFlag) }
        reservationView.cancelLayout.setOnClickListener { callback?.onCancel() }
        reservationView.damageLayout.setOnClickListener { callback?.requestRefresh() }
        reservationView.refresh()
    }

    /** The reservation's buttons handle being offline themselves. */
    override fun setOnline(isOnline: Boolean) {
    }

    override fun checkScheduledOverdue(scheduledRental: ScheduledRental): Boolean = false

    companion object {
        @JvmField
        val TAG: String = BaseVehicleFragment::class.java.simpleName
    }
}
