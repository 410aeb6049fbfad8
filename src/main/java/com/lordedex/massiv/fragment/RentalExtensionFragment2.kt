/*
 * A bottom sheet for extending a scheduled rental: it shows the current end time, lets the user
 * pick a new end date and time with two number pickers, and passes the choice to the shared view
 * model. The date picker's listener reloads the time picker with the times for the chosen date key
 * and resets selectedTime to the first of them, while the time picker's listener moves
 * selectedTime to the picked index. A submit tap asks the view model to fetch availability while
 * it holds no times and to confirm once it does, and submitExtensionAtTime sends selectedTime.
 * showRentalDetails and showPickerState switch between the summary view and the picker view.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.interfaces.Error
import com.lordedex.massiv.activity.ActivityHost
import com.lordedex.massiv.activity.ActivityHostHelper
import com.lordedex.massiv.activity.BaseActivity
import com.lordedex.massiv.view.ActionSheetFragment
import com.toyotaconnected.share.R
import app.config.ApiErrorMessageHelper
import app.config.DateFormatter
import animation.ViewAnimationHelper
import app.binding.DateTimePickerDialogBinding
import app.binding.RentalExtensionBottomSheetBinding
import app.dates.DateUtils
import app.torretix.CarsharingViewModel
import java.util.Date

open class RentalExtensionFragment2(
) : BottomSheetDialogFragment(),
    ActivityHost {

    companion object {

    }

    /**
     * While null, submitExtension and submitExtensionAtTime do nothing.
     */
    var scheduledRental: ScheduledRental? = null
    /**
     * Assigned outside this class and read by every listener and submit path, so it must be set
     * before any of them runs or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var rentalExtensionViewModel: CarsharingViewModel
    lateinit var binding: RentalExtensionBottomSheetBinding
    lateinit var dateTimePickerBinding: DateTimePickerDialogBinding
    /**
     * Key into availableTimes(). Only dateChangeListener sets it, so a date must be chosen before
     * timeChangeListener reads it.
     */
    lateinit var selectedDateKey: String
    /**
     * Written by both picker listeners and read by submitExtensionAtTime as the requested end
     * time.
     */
    lateinit var selectedTime: Date


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = RentalExtensionBottomSheetBinding.inflate(inflater, container, false)
        // The picker views sit inside the same inflated root, so they are bound to binding.root
        // rather than inflated as a second layout.
        dateTimePickerBinding = DateTimePickerDialogBinding.bind(binding.root)
        super.onCreateView(inflater, container, savedInstanceState)

        return binding.root
    }

    /**
     * A null error is ignored; otherwise its throwable is shown through the helper, with this
     * fragment as host.
     */
    var errorHandler: (Error?) -> Unit = { apiError ->
        apiError?.let {
            ApiErrorMessageHelper.show(it.throwable, this, null)
        }
    }
    var dateChangeListener = NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
        dateTimePickerBinding.timePicker.displayedValues = null
        // picker.value is used as an index into availableDates(), so the date picker's entries
        // must follow that list's order; for example, value 2 selects the third date key.
        selectedDateKey = rentalExtensionViewModel.availableDates()[(picker.value)]
        rentalExtensionViewModel
            .availableTimes()
            ?.get(selectedDateKey)
            ?.let {
                // setupPicker moves the time picker back to index 0, which is why selectedTime is
                // set to the first time just below.
                setupPicker(
                    dateTimePickerBinding.timePicker,
                    DateUtils.formatTimes(
                        dateTimes = it,
                        format = DateFormatter.getTimeFormatAsPerDeviceSettings(context)
                    )
                )
                // first() throws on an empty list, so every date key must map to at least one
                // time.
                selectedTime = it.first()
                    .toDate()
            }
    }
    /**
     * The picker index maps straight into the list that filled the time picker through
     * formatTimes, so both must keep the same order.
     */
    var timeChangeListener = NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
        rentalExtensionViewModel.availableTimes()?.get(selectedDateKey)
            ?.let {
                selectedTime = it[picker.value]
                    .toDate()
            }
    }
    /**
     * The edit layout is disabled at once and enabled again after 2000 ms, or earlier when
     * showRentalEndTime runs.
     */
    val submitClickListener = View.OnClickListener {
        binding.editEndDateTimeLayout.isEnabled = false
        // Blocks repeated taps for two seconds
        binding.editEndDateTimeLayout.postDelayed({
            if (binding.editEndDateTimeLayout != null) {
                binding.editEndDateTimeLayout.isEnabled = true
            }
        }, 2000)
        // The first tap, before any times are loaded, fetches availability; once times exist, a
        // tap asks the view model to confirm instead.
        if (rentalExtensionViewModel.availableTimes().isEmpty()) {
            submitExtension()
        } else {
            rentalExtensionViewModel.confirmExtension()
        }
    }


    fun submitExtension() {
        scheduledRental?.let {
            rentalExtensionViewModel.fetchAvailability(it)
        }
    }

    /**
     * Sends whatever selectedTime the pickers last set, together with the caller's confirmed flag.
     */
    fun submitExtensionAtTime(confirmed: Boolean) {
        scheduledRental?.let {
            rentalExtensionViewModel.extendRental(
                scheduledRental = it,
                endTime = selectedTime,
                confirmed = confirmed
            )
        }
    }

    /**
     * A null time leaves the label and text unchanged, but the edit layout is still enabled again.
     */
    fun showRentalEndTime(service: Service, time: Date?) {
        time?.let {
            binding.endTimeLabel.setText(getString(R.string.scheduled_rental_end_time_label))
            binding.endDateTime.text = DateUtils.formatRentalEndTime(
                it,
                service,
                DateFormatter.getDayMediumDateShortTimePattern(context)
            )
        }
        binding.editEndDateTimeLayout.isEnabled = true
    }


    /**
     * displayedValues is cleared before maxValue changes because NumberPicker rejects a range
     * larger than the current labels. For example, going from 5 to 8 entries with the old labels
     * still set fails once maxValue becomes 7. values must not be empty, since maxValue would
     * become -1.
     */
    open fun setupPicker(picker: NumberPicker, values: Array<String>) {

        picker.displayedValues = null
        picker.maxValue = values.size - 1
        picker.displayedValues = values
        picker.minValue = 0
        picker.value = 0
        picker.wrapSelectorWheel = false
    }

    /**
     * Shows the message with a single OK button, and returns without showing anything if the
     * fragment has no activity.
     */
    fun showErrorDialog(errorMessage: String) {
        ActionSheetFragment.create(R.drawable.bottom_sheet_cancel_button_transparent_background,
            R.color.live_rental_buttons_text,
            errorMessage,
            null,
            null,
            getString(R.string.ok),
            null,
            null).show(activity?.supportFragmentManager ?: return,null)
    }

    /**
     * Summary mode: hides the pickers and Done button, and shows the end time with its edit
     * controls.
     */
    open fun showRentalDetails() {

        dateTimePickerBinding.doneButton.visibility = View.GONE
        ViewAnimationHelper.fadeIn(binding.rentalExtensionScrollView)

        dateTimePickerBinding.datePicker.visibility = View.GONE
        dateTimePickerBinding.timePicker.visibility = View.GONE
        binding.endTimeLabel.visibility = View.VISIBLE
        binding.editEndDateTimeLayout.visibility = View.VISIBLE
        binding.editButton.visibility = View.VISIBLE
        binding.endDateTime.visibility = View.VISIBLE

    }

    /**
     * Tapping OK also dismisses this sheet, because the rental cannot be extended.
     */
    fun showNoAvailabilityDialog() {
          ActionSheetFragment.create(R.drawable.bottom_sheet_cancel_button_transparent_background,
              R.color.live_rental_buttons_text,
              getString(R.string.scheduled_rental_extension_no_availability_title),
              getString(R.string.scheduled_rental_extension_no_availability_description),
              null,
              getString(R.string.ok),
              null,
              { dismiss() }).show(activity?.supportFragmentManager ?: return,null)

    }

    /**
     * Picker mode: the exact reverse of showRentalDetails, and it also hides the preset time
     * buttons.
     */
    open fun showPickerState() {
        binding.editButton.visibility = View.GONE
        binding.endDateTime.visibility = View.GONE

        dateTimePickerBinding.datePicker.visibility = View.VISIBLE
        dateTimePickerBinding.timePicker.visibility = View.VISIBLE
        dateTimePickerBinding.doneButton.visibility = View.VISIBLE

        binding.endTimeLabel.visibility = View.GONE
        binding.editEndDateTimeLayout.visibility = View.GONE
        binding.presetTimeButtons.visibility = View.GONE
    }

    override val isConnected: Boolean
        get() = ActivityHostHelper.isConnected(this)

    override fun isScreenResumed(): Boolean = isResumed

    /**
     * The loader calls do nothing when the host activity is not a BaseActivity.
     */
    override fun showLoader(placement: Int) {
        (activity as? BaseActivity)?.showLoader(placement)
    }

    override fun hideLoader() {
        (activity as? BaseActivity)?.hideLoader()
    }
}
