/*
 * Shows the details of a rental about to be scheduled in a bottom sheet: pickup and return times,
 * station, price estimate, rental length and vehicle. create packs the dates, station and vehicle
 * type into the arguments, and onViewCreated unpacks them into the lateinit fields and fills the
 * binding. The host activity or parent fragment must implement OnRentalDetailsScheduledListener,
 * found in onAttach, and it receives the vehicle type when the schedule button is tapped. A view
 * model built from the Lordedex and Carsharing singletons sends ShowCalendar events, which set up
 * the payment card's add-to-calendar controls.
 */
package com.lordedex.massiv.fragment

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.binding.RentalDetailsBottomSheetBinding
import app.config.CalendarDialogHelper
import app.config.DateFormatter
import app.torretix.CalendarRentalDetailsViewModel
import app.factory.CalendarRentalDetailsViewModelFactory
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.ActivityHost
import com.lordedex.massiv.activity.BaseActivity
import com.lordedex.massiv.model.Station
import com.lordedex.massiv.model.VehicleTypeDetail
import java.util.Date
import com.squareup.picasso.Picasso
import app.config.ApiErrorMessageHelper
import com.toyotaconnected.share.R

open class CalendarRentalDetailsBottomSheetFragment : BottomSheetDialogFragment(),
    ActivityHost {

    lateinit var binding: RentalDetailsBottomSheetBinding

    private lateinit var calendarRentalDetailsViewModel: CalendarRentalDetailsViewModel

    private lateinit var startDate: Date
    private lateinit var endDate: Date
    private lateinit var station: Station
    private lateinit var vehicleTypeDetail: VehicleTypeDetail

    /**
     * Set in onAttach, which throws if neither the context nor the parent fragment implements the
     * interface, so it is set once the fragment is attached.
     */
    private lateinit var listener: OnRentalDetailsScheduledListener

    interface OnRentalDetailsScheduledListener {

        fun onRentalScheduled(vehicleTypeDetail: VehicleTypeDetail)

    }

    /**
     * The view model is scoped to this fragment through the factory; when the fragment has no
     * activity the field stays unset.
     */
    private fun initViewModel() {
        activity?.let { fragmentActivity ->
            val application = fragmentActivity.application
            val lordedexApi = Lordedex.getInstance()
            val carsharingApi = Carsharing.getInstance()
            val factory = CalendarRentalDetailsViewModelFactory(application, lordedexApi, carsharingApi)
            calendarRentalDetailsViewModel =
                ViewModelProvider(this, factory).get(CalendarRentalDetailsViewModel::class.java)
        }
    }

    private fun observeViewModel() {
        // Observing with the view lifecycle owner stops delivery when the view is destroyed, so
        // this has to run after onCreateView, as onViewCreated does.
        calendarRentalDetailsViewModel.events.observe(this.viewLifecycleOwner, Observer {
            handleViewModelState(it)
        })
    }


    /**
     * This and showMessage are forwarded only when the activity is a BaseActivity; otherwise they
     * do nothing.
     */
    override fun onAuthFailed() {
        (activity as? BaseActivity)?.onAuthFailed()
    }

    override fun isResumedState(): Boolean {
        return isResumed
    }

    private fun handleViewModelState(event: CalendarRentalDetailsViewModel.CalendarRentalDetailsEvent) {
        when (event) {
            is CalendarRentalDetailsViewModel.CalendarRentalDetailsEvent.ShowCalendar -> {
              CalendarDialogHelper.showAddToCalendar(context, event.calendarEvent, binding.reservePaymentCard.addToCalendarButton, binding.reservePaymentCard.addToCalendarText)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context is checked first, so when both the activity and the parent fragment
        // implement the listener, the activity gets the callback.
        if (context is OnRentalDetailsScheduledListener) {
            listener = context
        } else if (parentFragment is OnRentalDetailsScheduledListener) {
            listener = parentFragment as OnRentalDetailsScheduledListener
        } else {
            throw ClassCastException("Caller must implement CalendarRentalDetailsBottomSheetFragment.OnRentalDetailsScheduledListener")
        }
    }

    private fun onScheduleClick(view: View) {
        // The sheet is dismissed before the listener is told; the listener is held in a field, so
        // it can still be called after dismissal.
        dismiss()
        listener.onRentalScheduled(vehicleTypeDetail)
    }

    private val errorCallback: ((Error?) -> Unit) = { error ->
        error?.let {

            ApiErrorMessageHelper.show(it.throwable, this, null)
        }
    }


    override fun showMessage(messageResId: Int) {
        (activity as? BaseActivity)?.showMessage(messageResId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is built, which happens after onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = RentalDetailsBottomSheetBinding.inflate(inflater, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each non-null cast below throws if its key is missing or holds another type, so all four
        // values must come from create; with no arguments at all the fields stay unset and the
        // schedule button gets no listener.
        arguments?.let {
            //should not be null for this data
            startDate = it.getSerializable("START_DATE") as Date
            endDate = it.getSerializable("END_DATE") as Date
            station = it.getParcelable<Parcelable>("STATION") as Station
            vehicleTypeDetail = it.getParcelable<Parcelable>("VEHICLE_TYPE_DETAIL") as VehicleTypeDetail

            binding.pickupText.text = DateFormatter.formatDate(getString(R.string.day_medium_date_short_time_format), startDate)
            binding.returnText.text = DateFormatter.formatDate(getString(R.string.day_medium_date_short_time_format), endDate)

            binding.stationName.text = station.name
            binding.stationAddress.text = station.location.formattedAddress

            // The estimate is only written when the vehicle type has a price.
            vehicleTypeDetail.price?.let { price ->
                binding.rentalEstimate.text = price.amountDisplay
            }
            binding.rentalLength.text = DateFormatter.formatDuration(endDate, startDate, context)

            Picasso.with(context)
                .load(vehicleTypeDetail.imageUrlString)
                .placeholder(R.drawable.car_silhouette)
                .into(binding.vehicleImage)
            binding.vehicleName.text = vehicleTypeDetail.vehicleDisplayName

            binding.scheduleButton.setOnClickListener { onScheduleClick(it) }
        }

        binding.backButton.setOnClickListener { onCloseClick(it) }

        // The view model is built before observing because observeViewModel reads the lateinit
        // field; the calendar event is only loaded when the view model holds a reservation.
        initViewModel()
        observeViewModel()
        if (calendarRentalDetailsViewModel.reservation != null) {
            calendarRentalDetailsViewModel.loadCalendarEvent()
        }
    }

    private fun onCloseClick(view: View) {
        // Allowing state loss lets the sheet close even after the host has saved its state, unlike
        // the plain dismiss used when scheduling.
        dismissAllowingStateLoss()
    }

    companion object {

        /**
         * The keys here must match those read in onViewCreated: the dates go in as Serializable,
         * and the station and vehicle type as Parcelable.
         */
        fun create(
            startDate: Date,
            endDate: Date,
            station: Station,
            vehicleTypeDetail: VehicleTypeDetail
        ): CalendarRentalDetailsBottomSheetFragment {
            val fragment = CalendarRentalDetailsBottomSheetFragment()
            val args = Bundle()
            args.putSerializable("START_DATE", startDate)
            args.putSerializable("END_DATE", endDate)
            args.putParcelable("STATION", station)
            args.putParcelable("VEHICLE_TYPE_DETAIL", vehicleTypeDetail)
            fragment.arguments = args
            return fragment
        }
    }
}
