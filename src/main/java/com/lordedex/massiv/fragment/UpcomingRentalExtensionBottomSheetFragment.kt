/*
 * Bottom sheet for choosing a later end time for an upcoming scheduled rental. It reuses the
 * extension layout and pickers of its parent class and adds pricing rows and a confirm button of
 * its own. onViewCreated builds a CarsharingViewModel, starts observing its state, reads the
 * rental and service from the arguments and loads the rental into the model. From then on the
 * observed states drive the screen: Loading asks for dates, Availability fills the pickers,
 * EndDateUpdated and ExtensionError refresh the end time and price, and Success or Failure close
 * the sheet. On success, the host activity or parent fragment receives the updated rental through
 * OnDetailsChangedListener.
 */
package com.lordedex.massiv.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import animation.ViewAnimationHelper
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.rentalextension.ScheduledRentalPricingDetails
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Lordedex
import com.toyotaconnected.share.R
import app.binding.RentalExtensionBinding
import app.binding.UpcomingExtensionBinding
import app.factory.CarsharingViewModelFactory
import app.dates.DateUtils
import app.config.ApiErrorMessageHelper
import app.config.DateFormatter
import app.config.FeatureFlags
import app.config.FragmentTransitions
import java.util.Date
import app.torretix.CarsharingViewModel

class UpcomingRentalExtensionBottomSheetFragment : RentalExtensionFragment2() {
    private lateinit var upcomingExtensionBinding: UpcomingExtensionBinding
    private lateinit var liveRentalExtensionBottomBinding: RentalExtensionBinding
    /**
     * Set in onAttach, which runs before onViewCreated starts observing, so it is assigned before
     * any Success state can use it.
     */
    private lateinit var onDetailsChangeListener: OnDetailsChangedListener
    /**
     * Read from the arguments in onViewCreated and may stay null. It is only used to build the
     * end-time text.
     */
    private var service: Service? = null

    companion object {
        /**
         * The keys must match the ones onViewCreated reads back. A null service is stored as null,
         * and the initial end-time display is then skipped.
         */
        fun newInstance(scheduledRental: ScheduledRental, service: Service?): UpcomingRentalExtensionBottomSheetFragment {
            val fragment = UpcomingRentalExtensionBottomSheetFragment()
            val arguments = Bundle()
            arguments.putParcelable("SCHEDULED_RENTAL", scheduledRental)
            arguments.putParcelable("SERVICE", service)
            fragment.arguments = arguments

            return fragment
        }
    }

    /**
     * Implemented by the host activity or parent fragment to receive the rental returned after a
     * successful extension.
     */
    interface OnDetailsChangedListener {
        fun onDetailsChanged(scheduledRental: ScheduledRental)
    }

    override fun showRentalDetails() {
        super.showRentalDetails()

        binding.title.text = getString(R.string.upcoming_trips_rental_extension_title)

        binding.rentalSummary.visibility = View.GONE

        scheduledRental?.let {
            // Pricing rows appear only when the picked time differs from the rental's current end
            // and the feature flag is on. Picking the original end again hides the whole pricing
            // group.
            if (selectedTime != it.endsOnDate) {
                if (FeatureFlags.isEnabled()) {
                    upcomingExtensionBinding.pricingGroup.visibility = View.VISIBLE
                    showView(upcomingExtensionBinding.rentalIncreaseLabel)

                    if (rentalExtensionViewModel.isAddonEnabled()) {
                        showView(upcomingExtensionBinding.addonIncreaseLabel)
                    }

                    showView(upcomingExtensionBinding.newTotalDivider)
                    showView(upcomingExtensionBinding.newTotalLabel)
                    // The progress bar stands in the total's place until updatePriceDetails
                    // receives the new price.
                    showView(upcomingExtensionBinding.newTotalProgressBar)
                }
            } else {
                upcomingExtensionBinding.pricingGroup.visibility = View.GONE
            }
        }

        // Always hidden here, so a total from an earlier selection is not shown next to a newly
        // picked time.
        upcomingExtensionBinding.newTotalCostAmount.visibility = View.GONE
    }

    /**
     * Picker mode hides the end-time row and all pricing, and puts back the picker title.
     */
    override fun showPickerState() {
        super.showPickerState()

        binding.title.text = getString(R.string.scheduled_rental_extension_reservation_picker_title)

        binding.editEndDateTimeLayout.visibility = View.GONE

        upcomingExtensionBinding.pricingGroup.visibility = View.GONE
    }

    /**
     * Called from updateEndDate only when an EndDateUpdated state carries pricing. It fades in the
     * footer and replaces the progress bar with the amounts. A null price field leaves its text
     * view empty.
     */
    private fun updatePriceDetails(details: ScheduledRentalPricingDetails) {
        ViewAnimationHelper.fadeIn(upcomingExtensionBinding.upcomingRentalExtensionFooter)
        upcomingExtensionBinding.newTotalProgressBar.visibility = View.GONE

        if (FeatureFlags.isEnabled()) {
            upcomingExtensionBinding.newTotalCostAmount.apply {
                visibility = View.VISIBLE
                text = details.newRentalPrice?.amountDisplay
            }

            upcomingExtensionBinding.rentalIncreaseAmount.apply {
                visibility = View.VISIBLE
                text = details.differencePrice?.rentalEstimateDisplay
            }

            // With add-ons disabled, both the add-on amount and its label are hidden.
            if (rentalExtensionViewModel.isAddonEnabled()) {
                upcomingExtensionBinding.addonIncreaseAmount.apply {
                    visibility = View.VISIBLE
                    text = details.differencePrice?.addonPriceDisplay
                }
            } else {
                upcomingExtensionBinding.addonIncreaseAmount.visibility = View.GONE
                upcomingExtensionBinding.addonIncreaseLabel.visibility = View.GONE
            }
        }
    }

    private fun showView(view: View) {
        FragmentTransitions.animateIn(context, view)
        view.visibility = View.VISIBLE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The activity is checked before the parent fragment, so the activity wins when both
        // implement the listener. If neither does, attaching fails with a ClassCastException.
        if (context is OnDetailsChangedListener) {
            onDetailsChangeListener = context
        } else if (parentFragment is OnDetailsChangedListener) {
            onDetailsChangeListener = parentFragment as OnDetailsChangedListener
        } else {
            throw ClassCastException()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The parent call inflates binding. Both extra bindings are then bound to that same root,
        // so they look up their views in the one inflated hierarchy instead of inflating new
        // views.
        super.onCreateView(inflater, container, savedInstanceState)

        upcomingExtensionBinding = UpcomingExtensionBinding.bind(binding.root)

        liveRentalExtensionBottomBinding = RentalExtensionBinding.bind(binding.root)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initViewModel must run before observeViewModel, because observing reads
        // rentalExtensionViewModel.
        initViewModel()
        observeViewModel()

        if (!FeatureFlags.isEnabled()) {
            upcomingExtensionBinding.pricingGroup.visibility = View.GONE
        }

        arguments?.let {
            scheduledRental = it.getParcelable("SCHEDULED_RENTAL")
            service = it.getParcelable("SERVICE")

            // Loading the rental into the view model is what starts the state sequence handled in
            // observeViewModel.
            scheduledRental?.let { rental ->
                rentalExtensionViewModel.loadScheduledRental(rental)

                if (!FeatureFlags.isEnabled()) {
                    upcomingExtensionBinding.currentReservationLabel.visibility = View.GONE
                    upcomingExtensionBinding.currentReservationAmount.visibility = View.GONE
                } else {
                    upcomingExtensionBinding.currentReservationLabel.visibility = View.VISIBLE
                    upcomingExtensionBinding.currentReservationAmount.apply {
                        visibility = View.VISIBLE
                        text = rental.price.amountDisplay
                    }
                }
            }

            // The first end time shown is the rental's current end, formatted together with the
            // service.
            service?.let { service -> showRentalEndTime(service, scheduledRental?.endsOnDate) }
        }

        // The end-time row starts visible but without its label or edit button.
        binding.editEndDateTimeLayout.visibility = View.VISIBLE
        binding.endTimeLabel.visibility = View.GONE
        binding.editButton.visibility = View.GONE

        // This sheet's own footer replaces the parent's footer layout.
        upcomingExtensionBinding.upcomingRentalExtensionFooter.visibility = View.VISIBLE
        liveRentalExtensionBottomBinding.footerLayout.visibility = View.GONE

        binding.editButton.setOnClickListener(submitClickListener)
        // Done submits the picked time and then switches the sheet back from the pickers to the
        // details view.
        dateTimePickerBinding.doneButton.setOnClickListener {
            submitExtensionAtTime(true)
            showRentalDetails()
        }

        binding.title.text = getString(R.string.scheduled_rental_extension_reservation_picker_title)

        // Until a different end time is picked, the confirm button only closes the sheet.
        // updateEndDate rebinds it to submit once a new time is chosen.
        upcomingExtensionBinding.upcomingExtensionConfirmButton.apply {
            text = getString(R.string.upcoming_trips_keep_existing_reservation_button)
            setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * The factory needs the activity's application. Without an attached activity, no view model is
     * assigned.
     */
    private fun initViewModel() {
        activity?.let {
            rentalExtensionViewModel = ViewModelProvider(this,
                CarsharingViewModelFactory(
                    it.application,
                    Lordedex.getInstance(),
                    Carsharing.getInstance()
                )
            )
                .get(CarsharingViewModel::class.java)
        }
    }

    private fun observeViewModel() {
        // Observed with the view's lifecycle owner, so updates stop once the view is destroyed.
        rentalExtensionViewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                is CarsharingViewModel.State.Loading -> rentalExtensionViewModel.loadDates()

                is CarsharingViewModel.State.NoAvailability -> {
                    showNoAvailabilityDialog()
                }

                is CarsharingViewModel.State.Availability -> {
                    // dates maps each date key to its list of time slots, and availableDates gives
                    // the keys in picker order. For example, a date picker value of 0 selects
                    // allDays[0], and that day's slots fill the time picker.
                    val availabilityEntries = state.dates
                    val allDays = rentalExtensionViewModel.availableDates()

                    setupPicker(dateTimePickerBinding.datePicker, allDays)
                    dateTimePickerBinding.datePicker.setOnValueChangedListener(dateChangeListener)
                    dateTimePickerBinding.timePicker.setOnValueChangedListener(timeChangeListener)

                    availabilityEntries[allDays[dateTimePickerBinding.datePicker.value]]?.let { firstDayTimes ->
                        setupPicker(
                            dateTimePickerBinding.timePicker,
                            DateUtils.formatTimes(
                                firstDayTimes,
                                DateFormatter.getTimeFormatAsPerDeviceSettings(context)
                            )
                        )

                        // The time picker's current index picks a slot here. The next block then
                        // overwrites selectedTime with the first slot of the same day, so the
                        // first slot is what remains selected.
                        selectedTime = firstDayTimes[dateTimePickerBinding.timePicker.value].toDate()
                    }

                    selectedDateKey = allDays[dateTimePickerBinding.datePicker.value]
                    availabilityEntries[selectedDateKey]?.let { times ->
                        selectedTime = times.first().toDate()
                    }

                    // The date-fetch spinner fades out before the picker state is shown.
                    ViewAnimationHelper.fadeOut(binding.dateFetchProgressBar, 200)
                    showPickerState()
                }

                is CarsharingViewModel.State.EndDateUpdated -> {
                    updateEndDate(state.date, state.details)
                }

                is CarsharingViewModel.State.ExtensionError -> {
                    // On error the end time is still refreshed, with no pricing, before the error
                    // is handled.
                    updateEndDate(state.date)
                    state.error?.let { errorHandler(it) }
                }

                is CarsharingViewModel.State.Success -> {
                    // The host is told first, then the loader is hidden and the sheet closed.
                    onDetailsChangeListener.onDetailsChanged(state.rental)
                    hideLoader()
                    dismiss()
                }

                is CarsharingViewModel.State.Failure -> {
                    // The sheet is dismissed before the error dialog is shown. The message is
                    // built only while a context is available.
                    hideLoader()
                    dismiss()
                    context?.let {
                        ApiErrorMessageHelper.getErrorMessage(
                            it,
                            state.error.throwable,
                            ApiErrorMessageHelper.Callback()
                        )
                    }?.let { showErrorDialog(it) }
                }
            }
        }
    }

    /**
     * Keeps the confirm button as "keep existing reservation" when no rental is loaded or the date
     * equals the current end. Otherwise it shows the extended-time label, applies any pricing and
     * rebinds the button to submit selectedTime, not the date argument.
     */
    private fun updateEndDate(date: Date?, details: ScheduledRentalPricingDetails? = null) {
        if (scheduledRental == null || date == scheduledRental?.endsOnDate) {
            upcomingExtensionBinding.upcomingExtensionConfirmButton.apply {
                text = getString(R.string.upcoming_trips_keep_existing_reservation_button)
                setOnClickListener {
                    dismiss()
                }
            }

            binding.endTimeLabel.text = getString(R.string.scheduled_rental_end_time_label)
        } else {
            upcomingExtensionBinding.upcomingExtensionConfirmButton.apply {
                text = getString(R.string.scheduled_rental_extension_confirm)
                getString(R.string.scheduled_rental_extension_confirm)
            }

            details?.let { updatePriceDetails(it) }

            binding.endTimeLabel.text =
                getString(R.string.scheduled_rental_selected_extended_time)
                    .format(DateFormatter.formatExtendedTime(date, scheduledRental?.endsOnDate, context))

            upcomingExtensionBinding.upcomingExtensionConfirmButton.setOnClickListener {
                // The loader stays up until a Success or Failure state hides it.
                showLoader(R.string.upcoming_trips_extend_rental_loader_text)
                scheduledRental?.let { rental ->
                    rentalExtensionViewModel.submitExtension(rental, selectedTime)
                }
            }
        }

        // Runs in both branches, so the end-date text is animated and refreshed even when the date
        // did not change.
        FragmentTransitions.animateIn(context, binding.endDateTime)

        binding.endDateTime.text = DateUtils.formatEndText(
            date,
            service,
            DateFormatter.getDayMediumDateShortTimePattern(context)
        )
    }
}
