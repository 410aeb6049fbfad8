/*
 * Fetches one vehicle type's reservations at a station for a window of whole days and turns them
 * into per-day lists of fixed-length blocks, each marked taken or free. All results are published
 * through a single ViewState stream. loadAvailability must run first, because onTimeBlocksSelected
 * checks a pickup and return against the blocks it stored. requestRentalDetails prices a chosen
 * span separately and changes the state only on success.
 */
package app.torretix

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lordedex.api.impl.requests.ScheduledRentalRequest
import com.lordedex.api.impl.utils.DateUtil
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.massiv.model.Station
import com.lordedex.massiv.model.TimeBlockState
import com.lordedex.massiv.model.VehicleTypeDetail
import org.joda.time.DateTime
import util.CalendarUtils
import viewdata.CalendarTimeBlock
import java.util.Calendar
import java.util.Date

/**
 * The timeline of one vehicle type at a station: from the day of the pickup to the day after the
 * return, in blocks of the market's booking size, each marked taken when another reservation holds
 * the type then or when it starts before the earliest possible pickup. Checks a chosen pickup and
 * return against it and prices the rental.
 */
class VehicleTypeTimeLineViewModel(
    application: Application,
    private val carsharing: Carsharing
) : ErrorViewModel(application) {

    sealed class ViewState {
        object Loading : ViewState()
        class Loaded(
            private val timeBlocks: ArrayList<ArrayList<CalendarTimeBlock>>,
            private val startDate: Date,
            private val endDate: Date
        ) : ViewState() {
            fun getTimeBlocks() = timeBlocks
            fun getStartDate() = startDate
            fun getEndDate() = endDate
        }
        object Unavailable : ViewState()
        class ShowRentalDetails(private val rentalDetails: VehicleTypeDetail) : ViewState() {
            fun getRentalDetails() = rentalDetails
        }
        object Idle : ViewState()
        class ValidationError(private val validationState: ValidationState) : ViewState() {
            fun getValidationState() = validationState
        }
        object ValidationCleared : ViewState()

        enum class ValidationState { PICKUP_INVALID, RETURN_INVALID, BOTH_INVALID }
    }

    private val viewState = MutableLiveData<ViewState>(ViewState.Idle)

    /**
     * Days of blocks from the last successful load; before one, this is empty, so validation then
     * checks only the order of the two times.
     */
    private var timeBlocks = ArrayList<ArrayList<CalendarTimeBlock>>()

    fun getViewState(): LiveData<ViewState> = viewState

    fun loadAvailability(
        stationId: String,
        selectedStartTime: Date,
        selectedEndTime: Date,
        vehicleTypeId: String,
        serviceId: String,
        isUserSwipingAway: Boolean,
        earliestPossibleStartTime: Date?,
        blockSize: Int
    ) {
        viewState.value = ViewState.Loading
        // The window runs from midnight of the pickup day to midnight two days after the return's
        // day, in the device's calendar.
        val windowStart = startOfDay(selectedStartTime, 0)
        val windowEnd = startOfDay(selectedEndTime, 2)
        // A failed request posts the error and marks the timeline Unavailable.
        carsharing.getVehicleTypeTimeLine(
            stationId, windowStart, windowEnd, vehicleTypeId, serviceId, true,
            { postError(it); viewState.value = ViewState.Unavailable }
        ) { timeline ->
            val taken = timeline.blockList.map { DateUtil.parse(it.startDateTime) to DateUtil.parse(it.endDateTime) }
            val days = ArrayList<ArrayList<CalendarTimeBlock>>()
            var day = windowStart
            while (day.before(windowEnd)) {
                val nextDay = startOfDay(day, 1)
                val blocks = ArrayList<CalendarTimeBlock>()
                var time = day
                while (time.before(nextDay)) {
                    // Each block spans blockSize minutes from its start, so with 30 minutes a full
                    // day has 48 blocks.
                    val blockEnd = Date(time.time + blockSize * 60_000L)
                    // A block is taken when it starts before the earliest possible pickup, or when
                    // it overlaps a reservation as half-open spans. A reservation from 10:15 to
                    // 11:00 takes the 10:00 and 10:30 blocks of 30 minutes but not 11:00.
                    val isTaken = earliestPossibleStartTime?.let(time::before) == true ||
                        taken.any { (from, to) -> time.before(to) && from.before(blockEnd) }
                    blocks.add(CalendarTimeBlock(time, isTaken))
                    time = blockEnd
                }
                shapeTakenRuns(blocks)
                days.add(blocks)
                day = nextDay
            }
            timeBlocks = days
            // The state becomes Unavailable only when every block is taken, and the blocks are
            // stored either way.
            if (days.flatten().all { it.isUnavailable }) {
                viewState.value = ViewState.Unavailable
            } else {
                viewState.value = ViewState.Loaded(days, selectedStartTime, selectedEndTime)
            }
        }
    }

    /**
     * The pickup must be free and so must every block up to the return; the return block itself
     * may be taken, since the vehicle is back by then.
     */
    fun onTimeBlocksSelected(pickup: CalendarTimeBlock, dropOff: CalendarTimeBlock) {
        val pickupInvalid = pickup.isUnavailable
        // The return must come after the pickup, and no taken block may lie strictly between them:
        // pickup 10:00 and return 12:00 fail if 11:30 is taken.
        val returnInvalid = !dropOff.time.after(pickup.time) ||
            CalendarUtils.getAllBlocks(timeBlocks).any { it.isUnavailable && it.time.after(pickup.time) && it.time.before(dropOff.time) }
        viewState.value = when {
            pickupInvalid && returnInvalid -> ViewState.ValidationError(ViewState.ValidationState.BOTH_INVALID)
            pickupInvalid -> ViewState.ValidationError(ViewState.ValidationState.PICKUP_INVALID)
            returnInvalid -> ViewState.ValidationError(ViewState.ValidationState.RETURN_INVALID)
            else -> ViewState.ValidationCleared
        }
    }

    /** Prices the rental of [vehicleTypeDetail] at [station] from [start] to [end]. */
    fun requestRentalDetails(start: DateTime, end: DateTime, station: Station, vehicleTypeDetail: VehicleTypeDetail) {
        val request = ScheduledRentalRequest(
            station.id,
            vehicleTypeDetail.vehicleTypeId,
            vehicleTypeDetail.serviceId,
            DateUtil.formatToDateTimeString(start.toDate()),
            DateUtil.formatToDateTimeString(end.toDate())
        )
        // Errors only reach postError and leave the state as it was; the request carries no
        // add-ons or reason.
        carsharing.getScheduledRentalEstimate(request, ::postError) { price ->
            viewState.value = ViewState.ShowRentalDetails(vehicleTypeDetail.copy(price = price))
        }
    }

    /** Gives each run of taken blocks its first and last shape. */
    private fun shapeTakenRuns(blocks: List<CalendarTimeBlock>) {
        var runStart = -1
        // Running to blocks.size treats the end as a free block, so a run that reaches the day's
        // last block is still closed; runs never cross days, since each day is shaped alone.
        for (i in 0..blocks.size) {
            val taken = i < blocks.size && blocks[i].isUnavailable
            if (taken && runStart < 0) runStart = i
            if (!taken && runStart >= 0) {
                CalendarUtils.updateBlockPositions(timeBlocks, blocks.subList(runStart, i), blocks[runStart].time)
                runStart = -1
            }
        }
    }

    /**
     * Midnight of the date's day in the default time zone, moved by plusDays whole days.
     */
    private fun startOfDay(date: Date, plusDays: Int): Date = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        add(Calendar.DAY_OF_MONTH, plusDays)
    }.time
}
