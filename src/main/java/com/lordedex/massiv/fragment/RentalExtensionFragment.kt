/*
 * Lets the user extend a running rental, either by tapping a preset duration card or by choosing a
 * date and time in pickers, and shows the new end time and its price before submitting. On view
 * creation it reads the rental from the arguments, builds and observes the view model, and wires
 * up the preset list, the picker done button and the confirm button. Each choice sets selectedTime
 * and calls submitExtensionAtTime in the parent class. The view model answers with ViewState
 * values, and handleViewState turns them into changes to the end-time label, the cost text, which
 * preset cards are enabled and the picker contents. Confirm sends selectedTime to extendRental,
 * and the dialog closes on completion or failure.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.core.view.get
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.RentalExtensionBinding
import app.binding.UpcomingExtensionBinding
import app.config.ApiErrorMessageHelper
import app.config.DateFormatter
import app.config.FeatureFlags
import app.config.FragmentTransitions
import app.torretix.CarsharingViewModel
import app.factory.CarsharingViewModelFactory
import animation.ViewAnimationHelper
import app.dates.DateUtils
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.BaseActivity
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.adapter.PresetTimeAdapter
import com.lordedex.massiv.view.SpacingItemDecoration
import com.toyotaconnected.share.R
import org.joda.time.DateTime
import java.util.Date

/*
 *
 * This class is a bridge between RentalExtensionViewModel and the views, handling UI display logic & processing for RentalExtension
 *
 */
class RentalExtensionFragment : RentalExtensionFragment2() {
    /**
     * The rental is stored under the key "SCHEDULED_RENTAL", which onViewCreated reads back, so
     * the two keys must stay the same.
     */
    companion object {
        fun newInstance(scheduledRental: ScheduledRental): RentalExtensionFragment {

            val fragment = RentalExtensionFragment()
            val args = Bundle()

            args.putParcelable("SCHEDULED_RENTAL", scheduledRental)

            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Minute offsets from the rental's current end, loaded from a resource array in onViewCreated;
     * updatePresetButtons assumes index i here matches adapter position i.
     */
    private lateinit var rentalExtensionTimeOptions: List<Int>
    private lateinit var adapter: PresetTimeAdapter
    /**
     * Set by loadServiceDetails or a ServiceChanged state; until then DateUtils.formatEndTime is
     * passed null.
     */
    private var selectedService: Service? = null
    /**
     * Last non-empty price strings from PriceTextChanged; while both are null or empty,
     * updatePriceText asks for a load instead of drawing them.
     */
    private var displayPrice: String? = null
    private var displayPriceAlt: String? = null
    /**
     * Both bindings are bound to the same root in onCreateView, so reading them before that
     * throws.
     */
    private lateinit var upcomingRentalExtensionBinding: UpcomingExtensionBinding
    private lateinit var liveRentalExtensionBinding: RentalExtensionBinding

    /**
     * Preset tap: the new end is the rental's end plus the option's minutes, e.g. an end of 18:00
     * with option 30 gives 18:30. The cost area collapses and the amount is hidden while
     * submitExtensionAtTime(false) asks for that time's price; the spinner shows only when the
     * picker flag is on.
     */
    private val timeOptionListener: (Int) -> Unit = { timeOption ->
        scheduledRental?.let { rental ->
            val dateTime = DateTime(rental.endsOnDate).plusMinutes(timeOption)
            selectedTime = dateTime.toDate()
            ViewAnimationHelper.collapse(liveRentalExtensionBinding.costContainer)
            if (FeatureFlags.isRentalPickerEnabled()) {
                liveRentalExtensionBinding.progressBar.visibility = View.VISIBLE
            }
            liveRentalExtensionBinding.costAmountText.visibility = View.GONE
            submitExtensionAtTime(false)
        }
    }

    /**
     * Clearing the preset puts selectedTime back to the rental's own end, drops the view model's
     * price and restores the plain end label, so confirm is disabled because nothing would change.
     */
    private val onClearSelection: () -> Unit = {
        scheduledRental?.let { rental ->
            liveRentalExtensionBinding.progressBar.visibility = View.GONE
            selectedTime = rental.endsOnDate
            rentalExtensionViewModel.clearPriceDisplay()
            FragmentTransitions.show(context, binding.endDateTime)
            FragmentTransitions.hide(context, liveRentalExtensionBinding.footNoteText)
            binding.endTimeLabel.text =
                getString(R.string.scheduled_rental_end_time_label)
            binding.endDateTime.text = DateUtils.formatEndTime(
                selectedTime, selectedService,
                DateFormatter.getDayMediumDateShortTimePattern(context)
            )

            liveRentalExtensionBinding.footNoteText.visibility = View.INVISIBLE
            updatePriceText()
            liveRentalExtensionBinding.confirmButton.setEnabledWithAlpha(false)
        }
    }

    /**
     * Looks the service up by id, and on a non-null result rewrites the end date with that service
     * and caches it for later formatting.
     */
    private fun loadServiceDetails() {
        scheduledRental?.let { rental ->
            val serviceId = rental.serviceId
            Lordedex.getInstance().getCarsharingService(serviceId, { }) { service ->
                if (service != null) {
                    binding.endDateTime.text = scheduledRental?.endsOnDate?.let {
                        DateUtils.formatEndTime(
                            it, service,
                            DateFormatter.getDayMediumDateShortTimePattern(context)
                        )
                    }
                    selectedService = service // Save the service for later
                }
            }
        }
    }

    /**
     * Scopes the view model to this fragment. It must run before observeViewModel and any submit
     * call, because both read rentalExtensionViewModel.
     */
    private fun setupViewModel() {
        activity?.let {
            val viewModelFactory = CarsharingViewModelFactory(
                it.application,
                Lordedex.getInstance(),
                Carsharing.getInstance()
            )

            rentalExtensionViewModel = ViewModelProvider(
                this,
                viewModelFactory
            ).get(CarsharingViewModel::class.java)
        }
    }

    /**
     * Shows newEndDate. When it differs from the rental's end, the label shows the difference from
     * formatDifference and confirm is enabled. When it is equal, the plain label returns and
     * confirm is disabled. Cost visibility follows the picker flag.
     */
    private fun updateEndTimeDisplay(newEndDate: Date) {
        ViewAnimationHelper.collapse(liveRentalExtensionBinding.costContainer)
        liveRentalExtensionBinding.progressBar.visibility = View.GONE
        if (!FeatureFlags.isRentalPickerEnabled()) {
            liveRentalExtensionBinding.costLabel.visibility = View.GONE
            liveRentalExtensionBinding.costAmountText.visibility = View.GONE
        } else {
            liveRentalExtensionBinding.costLabel.visibility = View.VISIBLE
            liveRentalExtensionBinding.costAmountText.visibility = View.VISIBLE
        }
        scheduledRental?.let { rental ->
            if (newEndDate != rental.endsOnDate) {
                if (!FeatureFlags.isRentalPickerEnabled()) {
                    liveRentalExtensionBinding.footNoteText.visibility = View.INVISIBLE
                } else {
                    FragmentTransitions.show(context, liveRentalExtensionBinding.footNoteText)
                    liveRentalExtensionBinding.footNoteText.visibility = View.VISIBLE
                }
                liveRentalExtensionBinding.confirmButton.setEnabledWithAlpha(true)
                binding.endTimeLabel.text = String.format(
                    getString(R.string.scheduled_rental_selected_extended_time),
                    DateFormatter.formatDifference(newEndDate, rental.endsOnDate, context)
                )
            } else {
                binding.endTimeLabel.text =
                    getString(R.string.scheduled_rental_end_time_label)
                liveRentalExtensionBinding.footNoteText.visibility = View.INVISIBLE
                liveRentalExtensionBinding.confirmButton.setEnabledWithAlpha(false)
            }
        }
        FragmentTransitions.show(context, binding.endDateTime)

        binding.endDateTime.text = DateUtils.formatEndTime(
            newEndDate, selectedService,
            DateFormatter.getDayMediumDateShortTimePattern(context)
        )
    }

    /**
     * Observing through viewLifecycleOwner stops updates once the view is destroyed.
     */
    private fun observeViewModel() {
        rentalExtensionViewModel.getViewState()
            .observe(viewLifecycleOwner, { handleViewState(it) })
    }

    /**
     * Each ViewState maps to one UI update; a null state does nothing.
     */
    private fun handleViewState(state: CarsharingViewModel.ViewState?) {
        when (state) {
            is CarsharingViewModel.ViewState.EndTimeChanged -> updatePresetButtons(state.time)
            is CarsharingViewModel.ViewState.EndTimeUnavailable -> {
                updatePresetButtons(state.time)
                showNoAvailabilityDialog()
            }
            is CarsharingViewModel.ViewState.DatesAvailable -> {
                // The date picker index selects a key in dateKeys, and that key selects the list
                // of times shown in the time picker.
                val dates = state.dates
                val dateKeys = rentalExtensionViewModel.getDateKeys()

                dateTimePickerBinding.datePicker.let {
                    setupPicker(it, dateKeys)
                    it.setOnValueChangedListener(dateChangeListener)
                }
                dateTimePickerBinding.timePicker.setOnValueChangedListener(timeChangeListener)

                // If the selected key has no entry in dates, the time picker is left as it was.
                dates[dateKeys[dateTimePickerBinding.datePicker.value]]?.let {
                    dateTimePickerBinding.timePicker.let { picker ->
                        setupPicker(
                            picker, DateUtils.formatTimes(
                                it,
                                DateFormatter.getTimeFormatAsPerDeviceSettings(context)
                            )
                        )
                    }
                    // Overwritten a few lines below by the first time of the same date.
                    selectedTime = it[dateTimePickerBinding.timePicker.value].toDate()
                }

                selectedDateKey = dateKeys[dateTimePickerBinding.datePicker.value]
                // Default to the first available time of the selected date.
                val times = selectedDateKey?.let { dates[it] }
                times?.let {
                    selectedTime = it.first().toDate()
                }

                // showPickerState disables confirm and redraws the price text, so it comes after
                // the pickers are filled.
                ViewAnimationHelper.expand(binding.pickerContainer)
                showPickerState()
            }
            is CarsharingViewModel.ViewState.PriceUpdated -> {
                // A null differencePrice leaves the amount text empty. The preset row is shown and
                // refreshed before the end time is redrawn.
                liveRentalExtensionBinding.costAmountText.text = state.priceData.differencePrice?.amountDisplay
                showRentalDetails()
                adapter.refresh()
                updateEndTimeDisplay(state.date)
            }
            is CarsharingViewModel.ViewState.ExtensionPriceUpdated -> {
                // The amount is set after updateEndTimeDisplay, which has already set the cost
                // views' visibility.
                updateEndTimeDisplay(state.date)
                liveRentalExtensionBinding.costAmountText.text = state.priceData.differencePrice?.amountDisplay
            }
            is CarsharingViewModel.ViewState.ExtensionError -> {
                // Resets the view to the state's date, passes any error to errorHandler, then
                // redraws the cached price text.
                adapter.refresh()
                showRentalDetails()
                updateEndTimeDisplay(state.date)
                state.error?.let {
                    errorHandler(it)
                }
                updatePriceText()
            }
            is CarsharingViewModel.ViewState.ExtensionCompleted -> {
                (activity as? MainActivity)?.onRentalExtended(state.message)
                (activity as? BaseActivity)?.showMessage(state.message)
                // Each activity callback runs only if the host has that type; the loader is then
                // hidden and the dialog closed.
                hideLoader()
                dismiss()
            }
            is CarsharingViewModel.ViewState.RequestFailed -> {
                // The dialog is closed before the error dialog is shown. Without a context no
                // message is built and no dialog appears.
                hideLoader()
                dismiss()
                val errorMessage = context?.let {
                    ApiErrorMessageHelper.getErrorMessage(
                        it,
                        state.error.throwable,
                        ApiErrorMessageHelper.Callback()
                    )
                }
                errorMessage?.let {
                    showErrorDialog(it)
                }
            }
            is CarsharingViewModel.ViewState.ServiceChanged -> {
                val service = state.service
                // The service is cached even when null, but the end time is redrawn only for a
                // non-null service.
                selectedService = service
                if (service != null) {
                    showRentalEndTime(service, scheduledRental?.endsOnDate)
                }
            }
            is CarsharingViewModel.ViewState.PriceTextChanged -> {
                // Both values are kept as they were when both new ones are empty, so an empty
                // update does not clear a price already shown.
                if (!state.price.isNullOrEmpty() || !state.priceAlt.isNullOrEmpty()) {
                    displayPrice = state.price
                    displayPriceAlt = state.priceAlt
                }
            }
            null -> {}
        }
    }

    /**
     * Picker done sends true to submitExtensionAtTime, where preset taps send false.
     */
    private fun onShowPickerClicked(view: View?) {
        ViewAnimationHelper.collapse(liveRentalExtensionBinding.costContainer)
        liveRentalExtensionBinding.progressBar.visibility = View.VISIBLE
        liveRentalExtensionBinding.costAmountText.visibility = View.GONE
        submitExtensionAtTime(true)
    }

    private fun onSubmitExtension(view: View?) {
        // The loader is hidden again by the ExtensionCompleted or RequestFailed handler.
        showLoader(R.string.upcoming_trips_extend_rental_loader_text)
        scheduledRental?.let { rentalExtensionViewModel.extendRental(it, selectedTime) }
    }

    private fun updatePriceText() {
        // With no cached price, this starts a load and returns. The result arrives as
        // PriceTextChanged, which only stores it for the next call.
        if (displayPrice.isNullOrEmpty() && displayPriceAlt.isNullOrEmpty()) {
            rentalExtensionViewModel.loadPrice(scheduledRental?.serviceId)
            return
        }
        ViewAnimationHelper.collapse(liveRentalExtensionBinding.costContainer)
        if (!FeatureFlags.isRentalPickerEnabled()) {
            liveRentalExtensionBinding.costLabel.visibility = View.GONE
            liveRentalExtensionBinding.costAmountText.visibility = View.GONE
            liveRentalExtensionBinding.progressBar.visibility = View.GONE
        } else {
            liveRentalExtensionBinding.costLabel.visibility = View.VISIBLE
            liveRentalExtensionBinding.costAmountText.visibility = View.VISIBLE
        }
        // Both price strings fall back to empty strings before formatting, so formatPrice never
        // receives null for them.
        liveRentalExtensionBinding.costAmountText.text = FeatureFlags.formatPrice(
            null,
            getString(R.string.price_display_format),
            getString(R.string.default_zero_price),
            (displayPrice ?: ""),
            (displayPriceAlt ?: "")
        )
    }

    /**
     * Without an adapter there is nothing to update. For each card, i-1 indexes both the offsets
     * and the child views. A card is enabled when its end time is at or before date. For example,
     * an 18:00 end with option 60 gives 19:00; against a date of 18:30 that card is disabled. In
     * Joda Time a null date compares against the current instant.
     */
    private fun updatePresetButtons(date: DateTime?) {
        val presetAdapter = binding.presetTimeButtons.adapter ?: return
        val rentalCount = presetAdapter.itemCount
        var i = 1
        while (i <= rentalCount) {
            scheduledRental?.let { rental ->
                val rentalDateTime = DateTime(rental.endsOnDate)
                val endTime = rentalDateTime.plusMinutes(rentalExtensionTimeOptions[i - 1])
                val card = binding.presetTimeButtons[i - 1] as CardView
                if (endTime.isBefore(date) || endTime.isEqual(date)) {
                    val value = TypedValue()
                    // Alpha values come from dimension resources read into a TypedValue, since a
                    // float cannot be read as a plain dimension.
                    resources.getValue(R.dimen.enabled_button_alpha, value, true)
                    card.isEnabled = true
                    card.alpha = value.float
                } else {
                    val value = TypedValue()
                    resources.getValue(R.dimen.disabled_view_alpha, value, true)
                    card.isEnabled = false
                    card.alpha = value.float
                }
                presetAdapter.notifyDataSetChanged()
            }
            i++
        }
    }

    /**
     * Also shows the preset row, which the base method does not touch here.
     */
    override fun showRentalDetails() {
        super.showRentalDetails()
        binding.presetTimeButtons.visibility = View.VISIBLE
    }

    /**
     * Entering picker state disables confirm until a new price arrives.
     */
    override fun showPickerState() {
        super.showPickerState()
        liveRentalExtensionBinding.confirmButton.setEnabledWithAlpha(false)
        updatePriceText()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The parent inflates binding. The two layout bindings here wrap views inside that same
        // root.
        super.onCreateView(inflater, container, savedInstanceState)

        upcomingRentalExtensionBinding = UpcomingExtensionBinding.bind(binding.root)
        liveRentalExtensionBinding = RentalExtensionBinding.bind(binding.root)
        return binding.root

    }

    override fun onResume() {
        super.onResume()
        // Runs after onViewCreated has created adapter.
        adapter.refresh()
        updatePriceText()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model has to exist before it is observed and before submitExtension runs below.
        setupViewModel()

        observeViewModel()

        // Only the live-rental footer is used; the upcoming-rental footer stays hidden.
        upcomingRentalExtensionBinding.upcomingRentalExtensionFooter.visibility = View.GONE
        liveRentalExtensionBinding.footerLayout.visibility = View.VISIBLE
        liveRentalExtensionBinding.confirmButton.setEnabledWithAlpha(false)

        // Without arguments no rental is read, and no initial submit or service lookup happens.
        arguments?.let {
            this.scheduledRental = it.getParcelable("SCHEDULED_RENTAL")
            submitExtension()
            loadServiceDetails()
        }

        if (!FeatureFlags.isRentalPickerEnabled()) {
            liveRentalExtensionBinding.costLabel.visibility = View.GONE
        } else {
            liveRentalExtensionBinding.costLabel.visibility = View.VISIBLE
        }
        binding.editButton.setOnClickListener(submitClickListener)
        dateTimePickerBinding.doneButton.setOnClickListener(::onShowPickerClicked)

        binding.presetTimeButtons.addItemDecoration(
            SpacingItemDecoration(
                resources
                    .getDimension(R.dimen.rental_extension_preset_time_card_margin_left_right)
                    .toInt()
            )
        )
        binding.presetTimeButtons.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // The offsets must be loaded before the adapter is built and before any ViewState reaches
        // updatePresetButtons.
        rentalExtensionTimeOptions =
            resources.getIntArray(R.array.RentalExtensionPresetOptions).asList()
        adapter =
            PresetTimeAdapter(
                rentalExtensionTimeOptions,
                -1,
                timeOptionListener,
                onClearSelection
            )
        binding.presetTimeButtons.adapter = adapter

        liveRentalExtensionBinding.confirmButton.setOnClickListener(::onSubmitExtension)
    }
}
