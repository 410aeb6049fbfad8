/*
 * Shows a bottom sheet with two number pickers, one for the day and one for a time block within
 * that day, filled from a table of CalendarTimeBlock rows passed in through the fragment
 * arguments. onViewCreated reads the arguments, sets the titles and calls buildDayPicker, which
 * fills the day wheel and then calls updateTimePicker for the chosen day; every later day change
 * reruns updateTimePicker. In pickup mode every day and block is listed; in return mode entries
 * not after the pickup time are hidden, and dayOffset and timeOptionsDelta count them so picker
 * positions map back to table indices. Confirming hands the chosen block to dateTimePickerListener
 * and dismisses the sheet.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import app.binding.DateTimePickerDialogBinding
import app.config.DateFormatter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.toyotaconnected.share.R
import util.CalendarUtils
import app.dates.DateUtils
import util.TextUtils2
import viewdata.CalendarTimeBlock
import java.util.Date

class DateTimePickerSheet : BottomSheetDialogFragment() {

    interface DateTimePickerListener {
        fun onPickupSelected(pickupBlock: CalendarTimeBlock)
        fun onReturnSelected(returnBlock: CalendarTimeBlock)
    }

    lateinit var binding: DateTimePickerDialogBinding
    /**
     * Not part of the arguments, so the caller must assign it before the user confirms; confirming
     * with it unset throws UninitializedPropertyAccessException.
     */
    lateinit var dateTimePickerListener: DateTimePickerListener
    var dateTable = arrayListOf(arrayListOf<CalendarTimeBlock>())
    /**
     * True selects the pickup flow, false the return flow; overwritten from the arguments in
     * onViewCreated.
     */
    var pickerMode = true
    /**
     * Number of table days hidden in return mode, so day picker position p is table row dayOffset
     * + p. Stays 0 in pickup mode and is never reset, since buildDayPicker only adds to it.
     */
    var dayOffset = 0
        private set
    /**
     * Number of blocks hidden in the shown day in return mode, recomputed by each updateTimePicker
     * call, so time picker position p is block timeOptionsDelta + p.
     */
    var timeOptionsDelta = 0;

    private lateinit var selectionTime: Date
    private lateinit var selectedStartTime: Date
    private lateinit var selectedEndTime: Date
    /**
     * Index into dateTable of the day whose blocks the time picker currently lists.
     */
    private var selectedDayPosition = 0

    private fun onDayChanged(picker: NumberPicker, oldVal: Int, newVal: Int) {
        // Clearing the labels first lets updateTimePicker change min and max without the old label
        // array having to fit the new range.
        binding.timePicker.displayedValues = null
        selectedDayPosition = dayOffset + picker.value
        updateTimePicker()
    }

    private val dayChangeListener : NumberPicker.OnValueChangeListener =
        NumberPicker.OnValueChangeListener{ picker: NumberPicker, oldVal: Int, newVal: Int ->
            onDayChanged(picker, oldVal, newVal)
        }

    private fun onConfirmClicked(v: View) {
        if (pickerMode) {
            // Pickup mode hides nothing, so picker positions are table indices directly.
            val pickerBlock = dateTable[binding.datePicker.value][binding.timePicker.value]
            dateTimePickerListener.onPickupSelected(pickerBlock)
        } else {
            // Example: two hidden days and two hidden blocks give dayOffset 2 and timeOptionsDelta
            // 2, so positions 0 and 1 select dateTable[2][3]. The mapping holds when hidden
            // entries come before all shown ones, as when days and blocks ascend in time.
            val pickerBlock = dateTable[dayOffset + binding.datePicker.value][timeOptionsDelta + binding.timePicker.value]
            dateTimePickerListener.onReturnSelected(pickerBlock)
        }
        dismiss()
    }

    private val confirmClickListener : View.OnClickListener =
        View.OnClickListener{ v -> onConfirmClicked(v) }

    private fun setTitleTexts(titleRes: Int, buttonRes: Int) {
        // Does nothing if the fragment is not attached.
        context?.let {
            binding.title.text  = it.getString(titleRes)
            binding.doneButton.text  = it.getString(buttonRes)
        }
    }

    // Builds the table of days for the date picker on the basis of the [CalendarTimeBlock]s in the [dateTable] the
    // picker was initialized with.
    private fun buildDayPicker() {
        val daysToDisplay = arrayListOf<String>()
        var closestDayToSelectionPosition = 0
        if (dateTable.size > 0) {
            for (i in 0 until dateTable.size) {
                // Return mode keeps a day only if its last block is strictly after the pickup
                // time; each dropped day raises dayOffset.
                if (pickerMode || dateTable[i].last().time.after(selectedStartTime)) {
                    val dateStr = getString(R.string.station_date_month_day)
                    val dayValue = DateFormatter.formatDate(dateStr, dateTable[i].first().time)
                    daysToDisplay.add(dayValue)
                    // The day containing selectionTime becomes the initial day; with no match the
                    // first listed day is used.
                    if (DateUtils.isSameDay(dateTable[i].first().time, selectionTime)) {
                        closestDayToSelectionPosition = daysToDisplay.size - 1
                        selectedDayPosition = dayOffset + daysToDisplay.size - 1
                    }
                } else {
                    dayOffset++
                }
            }
        }
        // With no days to list, both pickers are left as they were.
        if (daysToDisplay.isNotEmpty()) {
            selectedDayPosition = dayOffset + closestDayToSelectionPosition
            setupDayPicker(daysToDisplay.toTypedArray(), closestDayToSelectionPosition)
            updateTimePicker()
        }
    }

    private fun setupDayPicker(dateEntries: Array<String>, initialDayValIndex: Int) {
        // Labels are cleared before maxValue changes so the old array never has to fit the new
        // range.
        binding.datePicker.displayedValues = null
        binding.datePicker.maxValue = dateEntries.size -1
        binding.datePicker.displayedValues = dateEntries
        binding.datePicker.minValue = 0
        binding.datePicker.value = initialDayValIndex
        binding.datePicker.wrapSelectorWheel = false
    }

    // Updates the time picker for a day change
    private fun updateTimePicker() {
        var closestTimeToSelectionPosition = 0
        val timeValues = arrayListOf<String>()
        // Reset on each call so the count covers only the day now shown.
        timeOptionsDelta = 0;
        for ((itemValue, timeBlock) in  dateTable[selectedDayPosition].withIndex()) {
            var timeString = DateFormatter.formatDate(getString(R.string.station_time_of_day_picker_format), timeBlock.time)
            val blockTime = timeBlock.time
            // Uses exact Date equality, and the position counts only listed blocks: hourly blocks
            // 9:00 to 12:00 with pickup 10:00 and selection 12:00 hide two blocks, so 12:00 at
            // index 3 becomes position 1. With no match the wheel starts at 0.
            if (blockTime == selectionTime) closestTimeToSelectionPosition = itemValue - timeOptionsDelta
            // Unavailable blocks stay in the list and can still be confirmed; only their label
            // changes.
            if (timeBlock.isUnavailable) {
                timeString = TextUtils2.unavailableLabel(timeString)
            }

            if(pickerMode) {
                timeValues.add(timeString)
            } else {
                // Strict comparison: a block at exactly the pickup time is hidden and counted in
                // timeOptionsDelta.
                if (!pickerMode && timeBlock.time.after(selectedStartTime)) {
                    timeValues.add(timeString)
                } else timeOptionsDelta++;
            }
        }
        binding.timePicker.displayedValues = null
        binding.timePicker.minValue = 0
        binding.timePicker.maxValue = timeValues.size - 1
        binding.timePicker.value = closestTimeToSelectionPosition
        binding.timePicker.displayedValues = timeValues.toTypedArray()
        binding.timePicker.wrapSelectorWheel = false
    }

    // MARK: - Lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        binding = DateTimePickerDialogBinding.inflate(inflater, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onPause() {
        // The sheet closes whenever its host pauses; the state-loss variant avoids the exception a
        // plain dismiss throws once state has been saved.
        dismissAllowingStateLoss()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            // Keys match those written by create.
            dateTable = it.getSerializable("CAL_CELLS") as ArrayList<ArrayList<CalendarTimeBlock>>
            pickerMode = it.getBoolean("PICKER_MODE")
            selectedStartTime = it.getSerializable("SELECTED_START_TIME") as Date
            selectedEndTime = it.getSerializable("SELECTED_END_TIME") as Date

            when(pickerMode) {
                true -> {
                    // Blocks are copied into new lists before CalendarUtils.normalize runs, so it
                    // works on these rather than on the lists taken from the arguments.
                    dateTable = dateTable.map { list -> list.map { it.copy() } } as ArrayList<ArrayList<CalendarTimeBlock>>
                    CalendarUtils.normalize(dateTable)
                    // Pickup preselects the pickup time, return preselects the end time.
                    selectionTime = selectedStartTime
                    setTitleTexts(R.string.calendar_view_select_pickup_title, R.string.calendar_view_confirm_pickup_button_title)
                }
                else -> {
                    setTitleTexts(R.string.calendar_view_select_return_title, R.string.calendar_view_confirm_return_button_title)
                    selectionTime = selectedEndTime
                }
            }

            buildDayPicker()
        }

        // Listeners are attached only after the initial fill, so setting up the pickers does not
        // run onDayChanged.
        binding.datePicker.setOnValueChangedListener(dayChangeListener)
        binding.doneButton.setOnClickListener(confirmClickListener)
    }


    companion object {
        /**
         * dateTimePickerListener is not passed here and still has to be set on the returned sheet.
         */
        fun create(dateTable: ArrayList<ArrayList<CalendarTimeBlock>>,
                   selectedStartTime: Date,
                   selectedEndTime: Date,
                   pickerMode: Boolean): DateTimePickerSheet {
            return DateTimePickerSheet().apply {
                arguments = Bundle().apply {
                    putSerializable("CAL_CELLS", dateTable)
                    putSerializable("SELECTED_START_TIME", selectedStartTime)
                    putSerializable("SELECTED_END_TIME", selectedEndTime)
                    putBoolean("PICKER_MODE", pickerMode)
                }
            }
        }
    }
}
