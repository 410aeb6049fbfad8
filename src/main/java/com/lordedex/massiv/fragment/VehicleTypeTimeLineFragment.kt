/*
 * Hosts a full-screen dialog where the user picks pickup and return times for a vehicle type at a
 * station on a scrollable calendar of time blocks, swipes between vehicle types and then asks for
 * rental details. newInstance packs the inputs into arguments, and onViewCreated reads them back
 * to fill the station, the dates and the vehicle-type pager. Selecting a page calls
 * loadAvailability on the view model. Its Loaded state replaces calendarBlocks, resolves the start
 * and end blocks, marks the chain between them and feeds the calendar adapter. Picker callbacks
 * then change that selection and report it back, and submitting leads through ShowRentalDetails to
 * onRentalScheduled, which forwards the booking to the listener found in onAttach.
 */
package com.lordedex.massiv.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.binding.FullScreenVehicleTypeTimelineBinding
import viewdata.CalendarTimeBlock
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.massiv.adapter.CalendarAdapter
import com.lordedex.massiv.adapter.VehicleTypeAdapter
import com.lordedex.massiv.model.TimeBlockState
import com.lordedex.massiv.model.Station
import com.lordedex.massiv.model.VehicleTypeDetail
import com.lordedex.massiv.view.VehicleTypeItemDecoration
import com.toyotaconnected.share.R
import app.config.DateFormatter
import app.config.VehicleRangeFormatter
import app.torretix.VehicleTypeTimeLineViewModel
import app.factory.CarsharingProfileViewModelFactory
import interfaces.OnCalendarViewScheduledListener
import org.joda.time.DateTime
import util.CalendarUtils
import app.dates.DateUtils
import util.TextUtils2
import java.util.Date

class VehicleTypeTimeLineFragment : DialogFragment(), CalendarRentalDetailsBottomSheetFragment.OnRentalDetailsScheduledListener, DateTimePickerSheet.DateTimePickerListener {

    private lateinit var binding: FullScreenVehicleTypeTimelineBinding
    private lateinit var availableVehicleTypeAdapter: VehicleTypeAdapter
    private lateinit var selectedStation: Station
    /**
     * Read from the BLOCK_SIZE argument and passed to both CalendarAdapter and loadAvailability;
     * stays 0 until onViewCreated runs.
     */
    private var blockSize: Int = 0
    private lateinit var selectedVehicleTypeDetail: VehicleTypeDetail
    private lateinit var selectedEndDate: Date
    private lateinit var selectedStartDate: Date
    private lateinit var vehicleTypes: ArrayList<VehicleTypeDetail>
    /**
     * Read by the calendar layout manager on every vertical scroll check; Unavailable sets it to
     * false and Loaded sets it back to true.
     */
    private var scrollable: Boolean = true
    private lateinit var vehicleTypeTimeLineViewModel: VehicleTypeTimeLineViewModel
    /**
     * Nullable; read from arguments and passed unchanged to every loadAvailability call.
     */
    private var earliestPossibleStartTime: Date? = null
    private lateinit var onCalendarScheduledListener: OnCalendarViewScheduledListener
    /**
     * Assigned first in the Loaded state. The click listeners and picker callbacks read it, which
     * is why those listeners are attached only in that branch.
     */
    private lateinit var selectedStartTimeBlock: CalendarTimeBlock
    private lateinit var selectedEndDateTimeBlock: CalendarTimeBlock
    private lateinit var vehicleCalendarAdapter: CalendarAdapter
    /**
     * Outer list of block groups, which CalendarUtils flattens through getAllBlocks. The initial
     * value holds one empty inner list, so the outer list starts non-empty. Loaded replaces the
     * whole reference.
     */
    private var calendarBlocks = arrayListOf(ArrayList<CalendarTimeBlock>())

    companion object Factory {
        // Shows the dialog when a manager is given, then attaches the arguments bundle that
        // onViewCreated reads back key by key.
        fun newInstance(
            fragmentManager: FragmentManager?,
            vehicleTypeDetail: VehicleTypeDetail,
            vehicleTypes: ArrayList<VehicleTypeDetail>,
            station: Station,
            selectedStartTime: DateTime?,
            selectedEndTime: DateTime?,
            earliestPossibleStartTime: Date?,
            blockSize: Int
        ): DialogFragment {
            val fragment = VehicleTypeTimeLineFragment()
            // With a null manager the fragment is only built and returned, and the caller must
            // show it.
            fragmentManager?.let {
                fragment.show(it, "VEHICLE_TYPE_TIMELINE")
            }

            // Keys must match the reads in onViewCreated; the nullable times may be stored as null
            // and are read back with nullable casts.
            Bundle().apply {
                putParcelable("VEHICLE_TYPE_DETAIL", vehicleTypeDetail)
                putParcelableArrayList("VEHICLE_TYPES", vehicleTypes)
                putParcelable("SELECTED_STATION", station)
                putSerializable("SELECTED_START_TIME", selectedStartTime)
                putSerializable("SELECTED_END_TIME", selectedEndTime)
                putSerializable("EARLIEST_POSSIBLE_START_TIME", earliestPossibleStartTime)
                putInt("BLOCK_SIZE", blockSize)
            }.let {
                fragment.arguments = it
            }

            return fragment
        }
    }

    /**
     * The factory takes the application and the Carsharing instance, and the model is scoped to
     * this fragment. With no activity the lateinit field stays unset, so this must run while the
     * fragment is attached.
     */
    private fun initViewModel() {
        activity?.let {
            val application = it.application
            val carsharing = Carsharing.getInstance()
            val viewModelFactory = CarsharingProfileViewModelFactory(application, carsharing)
            vehicleTypeTimeLineViewModel = ViewModelProvider(this, viewModelFactory).get(VehicleTypeTimeLineViewModel::class.java)
        }
    }

    /**
     * Observation is tied to viewLifecycleOwner, so updates stop with the view; initViewModel must
     * have run first.
     */
    private fun observeViewModel() {
        vehicleTypeTimeLineViewModel.getViewState().observe(viewLifecycleOwner) { state ->
            when(state) {
                is VehicleTypeTimeLineViewModel.ViewState.Loading -> {
                    binding.let {
                        it.calendarSpinner.visibility = View.VISIBLE
                        it.bottomText.visibility = View.GONE
                    }
                }
                is VehicleTypeTimeLineViewModel.ViewState.Loaded -> {
                    // Undoes what Unavailable turned off: scrolling and both time inputs.
                    scrollable = true
                    binding.let {
                        it.startTimeInput.isEnabled = true
                        it.endTimeInput.isEnabled = true
                        it.calendarSpinner.visibility = View.GONE
                    }
                    // The new list reaches the adapter only through updateTimeBlocks below.
                    calendarBlocks = state.getTimeBlocks()
                    // Both blocks are looked up in the fresh block list, so earlier selections
                    // pointing into the old list are dropped.
                    selectedStartTimeBlock = CalendarUtils.findTimeBlock(calendarBlocks, state.getStartDate())
                    selectedEndDateTimeBlock = CalendarUtils.findTimeBlock(calendarBlocks, state.getEndDate())

                    // Listeners are wired only here because they dereference the lateinit start
                    // and end blocks.
                    binding.startTimeInput.setOnClickListener(startClickListener)
                    binding.endTimeInput.setOnClickListener(endClickListener)
                    binding.backButton.setOnClickListener(closeClickListener)
                    binding.nextButton.setOnClickListener(submitClickListener)
                    // Marks the chain before the adapter receives the blocks, so the first drawing
                    // already shows the selection.
                    updateBlockSelection(selectedStartTimeBlock, selectedEndDateTimeBlock, true)

                    // Hands the resolved pair back to the view model, the same call the picker
                    // callbacks make after each change.
                    vehicleTypeTimeLineViewModel.onTimeBlocksSelected(selectedStartTimeBlock, selectedEndDateTimeBlock)

                    vehicleCalendarAdapter.updateTimeBlocks(calendarBlocks)
                    // Scrolls so the row for the state's start date is on screen.
                    CalendarUtils.findPosition(calendarBlocks, state.getStartDate()).let {
                        binding.calendarRecyclerView.scrollToPosition(it)
                    }
                }
                is VehicleTypeTimeLineViewModel.ViewState.Unavailable -> {
                    // Freezes the calendar through the layout manager's scroll check without
                    // detaching it, and disables both inputs.
                    scrollable = false
                    binding.startTimeInput.isEnabled = false
                    binding.endTimeInput.isEnabled = false
                    binding.let {
                        it.calendarSpinner.visibility = View.GONE
                        it.bottomText.visibility = View.VISIBLE
                    }
                }
                is VehicleTypeTimeLineViewModel.ViewState.ShowRentalDetails -> {
                    // Uses this fragment's stored dates from setStartDate and setEndDate, not
                    // dates from the state; the sheet goes on the child manager.
                    CalendarRentalDetailsBottomSheetFragment
                        .create(
                            selectedStartDate,
                            selectedEndDate,
                            selectedStation,
                            state.getRentalDetails()
                        )
                        .show(childFragmentManager, "CalendarRentalDetailsTag")
                }
                is VehicleTypeTimeLineViewModel.ViewState.Idle -> {
                }
                is VehicleTypeTimeLineViewModel.ViewState.ValidationError -> {
                    // With no context, which happens when the fragment is detached, the colour
                    // update is skipped.
                    context?.let { context ->
                        updateValidationState(context, true, state.getValidationState())
                    }
                }
                is VehicleTypeTimeLineViewModel.ViewState.ValidationCleared -> {
                    context?.let { context ->
                        updateValidationState(context, false)
                    }
                }
            }
        }
    }

    /**
     * validationState matters only when hasValidationError is true; its BOTH_INVALID default
     * covers that case. On error the invalid field turns red and the other black; for example,
     * PICKUP_INVALID reddens only the start input. Either error hides the next button so no
     * request can be submitted. Clearing resets both colours and brings the button back.
     */
    private fun updateValidationState(
        context: Context,
        hasValidationError: Boolean,
        validationState: VehicleTypeTimeLineViewModel.ViewState.ValidationState = VehicleTypeTimeLineViewModel.ViewState.ValidationState.BOTH_INVALID
    ) {
        if (hasValidationError) {
            when (validationState) {
                VehicleTypeTimeLineViewModel.ViewState.ValidationState.PICKUP_INVALID -> {
                    binding.startTimeInput.setTextColor(context.getColor(R.color.error_negative_color))
                    binding.endTimeInput.setTextColor(context.getColor(com.lordedex.api.R.color.black))
                }
                VehicleTypeTimeLineViewModel.ViewState.ValidationState.RETURN_INVALID -> {
                    binding.startTimeInput.setTextColor(context.getColor(com.lordedex.api.R.color.black))
                    binding.endTimeInput.setTextColor(context.getColor(R.color.error_negative_color))
                }
                VehicleTypeTimeLineViewModel.ViewState.ValidationState.BOTH_INVALID -> {
                    binding.startTimeInput.setTextColor(context.getColor(R.color.error_negative_color))
                    binding.endTimeInput.setTextColor(context.getColor(R.color.error_negative_color))
                }
            }
            binding.errorText.visibility = View.VISIBLE
            binding.nextButton.visibility = View.GONE
        } else {
            binding.startTimeInput.setTextColor(context.getColor(R.color.calendar_view_field_text_color))
            binding.endTimeInput.setTextColor(context.getColor(R.color.calendar_view_field_text_color))
            binding.errorText.visibility = View.GONE
            binding.nextButton.visibility = View.VISIBLE
        }
    }

    /**
     * Opens the picker in pickup mode with the current start and end dates.
     */
    private val startClickListener = View.OnClickListener {
        showTimePicker(true,  selectedStartTimeBlock.getDate(), selectedEndDateTimeBlock.getDate())
    }

    private val endClickListener = View.OnClickListener {
        showTimePicker(false, selectedStartTimeBlock.getDate(), selectedEndDateTimeBlock.getDate())
    }

    private val closeClickListener = View.OnClickListener {
        dismiss()
    }

    /**
     * Dismisses first, allowing state loss, then forwards the station, both stored dates converted
     * to DateTime, and the chosen type to the listener from onAttach.
     */
    override fun onRentalScheduled(selectedVehicleTypeDetail: VehicleTypeDetail) {
        dismissAllowingStateLoss()
        selectedVehicleTypeDetail?.let {
            onCalendarScheduledListener.onCalendarViewScheduled(
                selectedStation,
                DateUtils.toDateTime(selectedStartDate),
                DateUtils.toDateTime(selectedEndDate),
                it
            )
        }
    }

    /**
     * Sends the stored dates and the currently paged vehicle type; the answer comes back as the
     * ShowRentalDetails state.
     */
    private val submitClickListener = View.OnClickListener {
        vehicleTypeTimeLineViewModel.requestRentalDetails(
            DateUtils.toDateTime(selectedStartDate),
            DateUtils.toDateTime(selectedEndDate),
            selectedStation,
            selectedVehicleTypeDetail
        )
    }

    /**
     * The listener comes from the host context first, then from the parent fragment. Without
     * either, attaching throws, so every later onRentalScheduled has a listener to call.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        when {
            context is OnCalendarViewScheduledListener -> onCalendarScheduledListener = context
            parentFragment is OnCalendarViewScheduledListener -> onCalendarScheduledListener = parentFragment as OnCalendarViewScheduledListener
            else -> throw ClassCastException("Caller must implement CalendarRentalDetailsBottomSheetFragment.OnCalendarViewScheduledListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Sets the full-screen theme before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.FullScreenVehicleTypeTimelineDialog)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates without attaching to the container; the value from super.onCreateView is
        // ignored and the binding root is returned.
        binding = FullScreenVehicleTypeTimelineBinding.inflate(inflater, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model must exist before the pager callback registered below can call
        // loadAvailability.
        initViewModel()
        observeViewModel()
        // Each nested let needs the level above: the station for anything, the start time for the
        // start field and title, the end time for the end field, and the vehicle detail plus a
        // station serviceId for the pager. If any is missing, no pager is set up and this file
        // never triggers a load.
        arguments?.let {
            val vehicleTypeDetail = it.getParcelable<VehicleTypeDetail>("VEHICLE_TYPE_DETAIL")
            val selectedStartTime = it.getSerializable("SELECTED_START_TIME") as DateTime?
            val selectedEndTime = it.getSerializable("SELECTED_END_TIME") as DateTime?
            earliestPossibleStartTime = it.getSerializable("EARLIEST_POSSIBLE_START_TIME") as Date?
            vehicleTypes = it.getParcelableArrayList<VehicleTypeDetail>("VEHICLE_TYPES") as ArrayList<VehicleTypeDetail>

            // getInt returns 0 when the key is absent.
            blockSize = it.getInt("BLOCK_SIZE")
            // Built before the pager setup below, which attaches this adapter.
            availableVehicleTypeAdapter = VehicleTypeAdapter(vehicleTypes)
            val station = it.getParcelable<Station>("SELECTED_STATION")
            station?.let { selectedStation ->
                setStation(selectedStation)
                selectedStartTime?.let { startTime ->
                    setStartDate(DateUtils.toDate(startTime))
                    setTitleDate(DateUtils.toDate(startTime))
                    selectedEndTime?.let { endTime ->
                        setEndDate(DateUtils.toDate(endTime))
                        if (vehicleTypeDetail != null) {
                            selectedVehicleTypeDetail = vehicleTypeDetail
                            if (selectedStation.vehicleTypeDetailUIModel?.serviceId != null) {
                                setupVehicleTypePager()
                            }
                        }
                    }
                }
            }
        }

        // The layout manager asks scrollable each time, so state changes take effect without
        // replacing it.
        val layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return scrollable
            }
        }
        binding.calendarRecyclerView.layoutManager = layoutManager
        // Starts with the placeholder blocks; Loaded later supplies real ones through
        // updateTimeBlocks.
        vehicleCalendarAdapter = CalendarAdapter(calendarBlocks, blockSize)
        binding.calendarRecyclerView.adapter = vehicleCalendarAdapter

        // Whenever scrolling changes state, the title shows the date of the first visible block.
        // This indexes the flattened block list by adapter position and is skipped while there are
        // no blocks.
        binding.calendarRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                if (CalendarUtils.getAllBlocks(calendarBlocks).isNotEmpty()) {
                    val visibleTimeBlock = CalendarUtils.getAllBlocks(calendarBlocks).get(linearLayoutManager.findFirstVisibleItemPosition())
                    setTitleDate(visibleTimeBlock.getDate())
                }
            }
        })
    }

    /**
     * Transformer and decoration go first, then the adapter and callback; the callback is
     * registered before currentItem is set, so a selection from that jump reaches it.
     */
    private fun setupVehicleTypePager() {
        setupPager()
        binding.viewPager.setAdapter(availableVehicleTypeAdapter)
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                availableVehicleTypeAdapter.selectedIndex = position
                // The modulo keeps the index inside the list; for example, with 3 types, position
                // 4 selects index 1.
                selectedVehicleTypeDetail = vehicleTypes[position % vehicleTypes.size]
                val uiModel = selectedStation.vehicleTypeDetailUIModel
                // The !! relies on this null check of the same model's serviceId just above.
                if (uiModel?.serviceId != null) {
                    vehicleTypeTimeLineViewModel.loadAvailability(
                        stationId = selectedStation.id,
                        selectedStartTime = selectedStartDate,
                        selectedEndTime = selectedEndDate,
                        vehicleTypeId = selectedVehicleTypeDetail.vehicleTypeId,
                        serviceId = uiModel.serviceId!!,
                        isUserSwipingAway = true,
                        earliestPossibleStartTime = earliestPossibleStartTime,
                        blockSize = blockSize
                    )
                }
            }
        })

        // indexOfFirst gives -1 when no type shares the selected vehicleTypeId.
        val index = vehicleTypes.indexOfFirst { vehicleTypeDetail -> vehicleTypeDetail.vehicleTypeId == selectedVehicleTypeDetail.vehicleTypeId }
        binding.viewPager.currentItem = index
    }

    /**
     * Used at start-up and by the scroll listener, so the header follows the calendar.
     */
    private fun setTitleDate(it: Date) {
        binding.calendarDateText.text = DateFormatter.formatDate(getString(R.string.calendar_title_date_format), it)
    }

    /**
     * Stores the date read by submit, the rental sheet and onRentalScheduled, and shows it in the
     * return field.
     */
    private fun setEndDate(it: Date) {
        selectedEndDate = it
        binding.endTimeInput.setText(TextUtils2.toDisplayText(DateFormatter.formatDate(getString(R.string.day_medium_date_short_time_format), it)))
    }

    /**
     * Same as setEndDate, for the pickup date and the start field.
     */
    private fun setStartDate(it: Date) {
        selectedStartDate = it
        binding.startTimeInput.setText(TextUtils2.toDisplayText(DateFormatter.formatDate(getString(R.string.day_medium_date_short_time_format), it)))
    }

    private fun setStation(it: Station) {
        selectedStation = it
        val distanceValue = if (it.distance.isNullOrEmpty()) {
            0.0
        } else {
            it.distance?.toDouble()
        }
        // Left null when there is no context to format with.
        binding.stationTitleText.text =
            context?.let { context ->
                String.format(
                    context.getString(R.string.station_distance_name_title),
                    VehicleRangeFormatter.formatDistance(context, distanceValue ?: 0.0),
                    it.name
                )
            }
        binding.stationAddressText.text =
            it.location.formattedAddress
    }

    private fun setupPager() {
        // Keeps one neighbour page laid out on each side so it can peek in beside the current
        // page.
        binding.viewPager.offscreenPageLimit = 1
        val nextItemVisiblePx = resources.getDimension(R.dimen.vehicle_type_next_item_visible)
        val currentItemHorizontalMarginPx =
            resources.getDimension(R.dimen.vehicle_type_item_margin)
        // Each page moves left by this amount times its offset; with 40px visible and a 16px
        // margin, the page at position 1 shifts by -56px.
        val pageTranslationX = nextItemVisiblePx + currentItemHorizontalMarginPx
        val pageTransformer = ViewPager2.PageTransformer { page, position ->
            page.translationX = -pageTranslationX * position
        }
        binding.viewPager.setPageTransformer(pageTransformer)
        context?.let {
            val itemDecoration = VehicleTypeItemDecoration(it)
            binding.viewPager.addItemDecoration(itemDecoration)
        }
    }

    /**
     * Does nothing while the outer list is empty. Choices come back to this fragment through
     * onPickupSelected and onReturnSelected.
     */
    private fun showTimePicker(isStartTime: Boolean, selectedStartTime: Date, selectedEndTime: Date) {
        if (calendarBlocks.isNotEmpty()) {
            DateTimePickerSheet
                .create(calendarBlocks, selectedStartTime, selectedEndTime, isStartTime)
                .also {
                    it.dateTimePickerListener = this@VehicleTypeTimeLineFragment
                    it.show(parentFragmentManager, DateTimePickerSheet::class.java.simpleName)
                }
        }
    }

    /**
     * Clears every selection, builds the chain from start to end, lets updateBlockPositions set
     * block positions relative to the start date, then sets the chain's flag to isSelected. When
     * deselecting, the positions of blocks still flagged are recomputed.
     */
    private fun updateBlockSelection(
        selectedStartTimeBlock: CalendarTimeBlock,
        selectedEndTimeBlock: CalendarTimeBlock,
        isSelected: Boolean
    ) {
        calendarBlocks.let { amBlock ->
            CalendarUtils.clearSelection(amBlock)
            CalendarUtils.getTimeBlockChain(
                amBlock,
                selectedStartTimeBlock,
                selectedEndTimeBlock
            )
                .also { timeBlockChain ->
                    CalendarUtils.updateBlockPositions(
                        amBlock,
                        timeBlockChain,
                        selectedStartTimeBlock.getDate()
                    )
                    timeBlockChain.forEach { it.setSelected(isSelected) }

                    // After deselecting, re-mark the blocks that are still selected
                    if (!isSelected) {
                        CalendarUtils.getAllBlocks(amBlock).filter { it.isSelected() }
                            .also {
                                CalendarUtils.updateBlockPositions(
                                    amBlock,
                                    it,
                                    selectedStartTimeBlock.getDate()
                                )
                            }
                    }
                }
        }
    }

    /**
     * Three cases. A start at or after the current end jumps the end to the suggested block; for
     * example, picking 12:00 with the end at 12:00 counts as equal. A start after the old start
     * deselects the chain from the old start to it. An earlier start extends the selection from
     * the new start to the end. If no end is suggested, the end stays put and the start still
     * moves below.
     */
    override fun onPickupSelected(startTimeBlock: CalendarTimeBlock) {
        val selectedTime = startTimeBlock.getDate()
        val same = selectedTime == selectedEndDateTimeBlock.getDate()
        // A start at or after the current end moves the end to the suggested block
        if (selectedTime.after(selectedEndDateTimeBlock.getDate()) || same) {
            val suggestedEndDate = CalendarUtils.findSuggestedEndBlock(calendarBlocks, startTimeBlock)
            if (suggestedEndDate != null) {
                updateBlockSelection(selectedStartTimeBlock, selectedEndDateTimeBlock, false)
                selectedEndDateTimeBlock = suggestedEndDate
                setEndDate(selectedEndDateTimeBlock.getDate())
                updateBlockSelection(startTimeBlock, selectedEndDateTimeBlock, true)
            }
        } else if (selectedTime.after(selectedStartTimeBlock.getDate())) {
            updateBlockSelection(selectedStartTimeBlock, startTimeBlock, false)
        } else {
            updateBlockSelection(startTimeBlock, selectedEndDateTimeBlock, true)
        }
        selectedStartTimeBlock = startTimeBlock
        // The new start is marked FIRST and shown, the pair is reported to the view model, and the
        // whole adapter is redrawn because many blocks can change.
        selectedStartTimeBlock.setPosition(TimeBlockState.FIRST)
        setStartDate(selectedStartTimeBlock.getDate())
        vehicleTypeTimeLineViewModel.onTimeBlocksSelected(selectedStartTimeBlock, selectedEndDateTimeBlock)
        vehicleCalendarAdapter.notifyDataSetChanged()
    }

    /**
     * A new end before the current end deselects the chain from the new end to the old one;
     * otherwise the selection runs from the start to the new end. The block is then marked LAST,
     * shown, reported and redrawn.
     */
    override fun onReturnSelected(endTimeBlock: CalendarTimeBlock) {
        val selectedTime = endTimeBlock.getDate()
        if (selectedTime.before(selectedEndDateTimeBlock.getDate())) {
            updateBlockSelection(endTimeBlock, selectedEndDateTimeBlock, false)
        } else {
            updateBlockSelection(selectedStartTimeBlock, endTimeBlock, true)
        }
        selectedEndDateTimeBlock = endTimeBlock
        selectedEndDateTimeBlock.setPosition(TimeBlockState.LAST)
        setEndDate(selectedEndDateTimeBlock.getDate())
        vehicleTypeTimeLineViewModel.onTimeBlocksSelected(selectedStartTimeBlock, selectedEndDateTimeBlock)
        vehicleCalendarAdapter.notifyDataSetChanged()
    }
}
