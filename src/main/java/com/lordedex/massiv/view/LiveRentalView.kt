/*
 * Shows the active car-sharing rental: a vehicle card, a row of action buttons, and a bottom sheet
 * with return and station details. The bottom sheet is used when the view model reports BLE v2;
 * otherwise an older scrolling card is shown and the sheet content is hidden. The bindings are
 * created in inflateBinding, and bind stores the listener, vehicle and view model that the other
 * public methods rely on, so bind must run before them. As the sheet slides, its exposed height is
 * reported to the listener through bottomSheetCallback, which setBottomSheetPeek registers and
 * onDetachedFromWindow removes.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import app.binding.LiveRentalVehicleBinding
import app.binding.LiveRentalViewBinding
import app.config.AppConfig
import app.config.DateFormatter
import app.config.VehicleRangeFormatter
import app.torretix.AvailableVehiclesViewModel

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.api.impl.responses.Station
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.responses.VehicleType
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.fragment.RentalInfo
import com.lordedex.massiv.fragment.RentalSheetCallback
import com.toyotaconnected.share.R

import helpers.RentalPolicy
import org.apache.commons.lang3.time.DateUtils

import java.util.Calendar
import java.util.Date

import org.joda.time.DateTime
import org.joda.time.LocalDateTime
import org.joda.time.Period

import com.squareup.picasso.Picasso

class LiveRentalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseCustomView(context, attrs, defStyleAttr) {

    /**
     * Receives resetBottomSheet and onSheetSlide events; while it is null, those events are
     * dropped.
     */
    private var listener: RentalSheetCallback? = null
    /**
     * These four lateinit fields are set only in inflateBinding; reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: LiveRentalViewBinding
    private lateinit var vehicleCardBinding: LiveRentalVehicleBinding
    private lateinit var rentalBottomSheet: RentalBottomSheet
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    private var rentalInfo: RentalInfo? = null
    /**
     * Set by bind; its id is reported on vehicle clicks, with 0 sent when it is null.
     */
    var vehicle: Vehicle? = null
    /**
     * Assigned only in bind, so every method that reaches the view model throws if it is called
     * before bind.
     */
    private lateinit var rentalViewModel: AvailableVehiclesViewModel

    override fun inflateBinding() {
        binding = LiveRentalViewBinding.inflate(LayoutInflater.from(context), this, true)
        // Bound to the same root as binding, so both bindings point into one view hierarchy.
        vehicleCardBinding = LiveRentalVehicleBinding.bind(binding.root)
        rentalBottomSheet = binding.rentalBottomSheet
        // BottomSheetBehavior.from throws IllegalArgumentException unless this view is a
        // CoordinatorLayout child that has a BottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(rentalBottomSheet.binding.bottomSheetDescView)
    }

    fun showVehicleType(vehicleType: VehicleType, vehicle: Vehicle) {
        rentalBottomSheet.vehicleCardBinding.vehicleName.text =
            vehicleType.vehicleDisplayName
        // When motorType is null, the range text keeps its previous value.
        vehicleType.motorType?.let {
            VehicleRangeFormatter.format(
                context,
                vehicle,
                it,
                rentalViewModel.rangeUnit()
            )?.apply {
                rentalBottomSheet.vehicleCardBinding.vehicleRange.text =
                    context.getString(R.string.vehicle_details_range, this)
            } ?: run {
                rentalBottomSheet.vehicleCardBinding.vehicleRange.text = ""
            }
        }
    }

    /**
     * Runs only from bind in BLE v2 mode. It hides the old scrolling card, binds the bottom sheet
     * and starts the station and rental loads through the view model.
     */
    private fun setupRentalView() {
        binding.liveRentalContainer.setBackgroundResource(0)
        binding.controlLayout.setBackgroundColor(context.getColor(R.color.vehicle_card_control_background))
        vehicleCardBinding.liveRentalScroll.visibility = View.GONE

        rentalBottomSheet.bindRental(
            rentalInfo,
            vehicle,
            rentalViewModel,
            true
        ) {
            rentalViewModel.onVehicleClicked(vehicle?.id ?: 0)
        }
        loadStartStation()
        loadRental()

        val scrollView =
            rentalBottomSheet.vehicleCardBinding.srhSrVehicleCardHeaderViewParent
        // GlobalLayoutListener is handed the header scroll view and this view, and it is attached
        // for every later layout pass.
        scrollView.viewTreeObserver.addOnGlobalLayoutListener(
            GlobalLayoutListener(
                scrollView,
                this
            )
        )

        rentalBottomSheet.vehicleCardBinding.imgSrDefaultImage.setOnClickListener {
            listener?.resetBottomSheet()
        }
    }

    private fun showReturnDetails() {
        vehicleCardBinding.rentalVehicleDescription.visibility = View.VISIBLE
    }

    fun showScheduledRental(scheduledRental: ScheduledRental) {
        rentalBottomSheet.showStationDetails(scheduledRental.startStation, scheduledRental)
    }

    /**
     * The title shows the return time and the description shows the return-by label; a null rental
     * leaves the title unchanged.
     */
    fun setReturnBy(rental: ScheduledRental?) {

        showReturnDetails()

        vehicleCardBinding.rentalVehicleDescription.let {
            it.text = context.getString(R.string.return_by_datetime)
        }
        rental?.let {
            // isSameDay compares calendar days in the default time zone. If the rental ends today
            // at 18:30, the title is the today text with 18:30; if it ends tomorrow, the full date
            // and time are shown instead.
            val date = if (DateUtils.isSameDay(Calendar.getInstance().time, it.endsOnDate)) {
                context.getString(R.string.station_date_time_format).format(
                    context.resources.getString(R.string.text_today),
                    DateFormatter.formatTime(context, it.endsOnDate)
                )
            } else {
                DateFormatter.formatDateTime(context, it.endsOnDate)
            }
            vehicleCardBinding.rentalVehicleTitle.text = date
        }
    }

    /**
     * The roles are the reverse of setReturnBy: the formatted date goes in the description and the
     * label goes in the title.
     */
    fun setMultiDayReturnDetails(date: Date?) {
        val datetime = DateFormatter.formatDateTime(context, date)
        vehicleCardBinding.rentalVehicleDescription.text = datetime
        vehicleCardBinding.rentalVehicleTitle.text =
            context.getString(R.string.multi_day_return_by_datetime)
    }

    fun setReturnDetails(station: Station) {
        // Does nothing unless the current rental carries a scheduled rental.
        rentalViewModel.currentRental()?.scheduledRental?.let {
            rentalBottomSheet.showStationDetails(station, it)
        }
    }

    fun loadStartStation() {
        rentalViewModel.currentRental()?.scheduledRental?.let {
            rentalViewModel.loadStation(it.startStationId)
        }
    }

    /**
     * In BLE v2 mode, the help button is visible only while ending the drive is disabled, and the
     * extend button follows the same flag.
     */
    fun setEndDriveState(enabled: Boolean) {
        if (rentalViewModel.isBleV2Enabled()) {
            rentalBottomSheet.binding.returnDetailsView.apply {
                setHelpButtonVisibility(if (enabled) View.GONE else View.VISIBLE)
                setExtendButtonEnabled(enabled)
            }
        }
        binding.endDriveIcon.setImageResource(
            if (enabled) R.drawable.ico_end_drive else R.drawable.ico_end_drive_offline
        )
    }

    /**
     * BLE v2 shows the connection on the bottom sheet indicator, while the older mode swaps and
     * animates the card icon.
     */
    fun setConnected(isConnected: Boolean) {
        if (rentalViewModel.isBleV2Enabled()) {
            rentalBottomSheet.updateBleIndicator(isConnected)
        } else {
            setBleConnected(isConnected)
        }
    }

    fun setBleAnimationVisible(visible: Boolean) {
        vehicleCardBinding.bleAnimationView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setBleConnected(isConnected: Boolean) {
        vehicleCardBinding.apply {
            if (isConnected) {
                bleAnimationView.setImage(R.drawable.ico_ble_connected)
                bleAnimationView.playAnimation()
            } else {
                bleAnimationView.setImage(R.drawable.ico_ble_no_connection)
                bleAnimationView.stopAnimation()
            }
        }
    }

    /**
     * Its canUnlockDirectly result decides which labels the two action buttons get in bind.
     */
    private val comparator = RentalPolicy()
    /**
     * These getters read binding, so they are only usable after inflateBinding.
     */
    val lockUnlockLayout: LinearLayout
        get() = binding.liveRentalLockUnlockLayout

    val qrCodeLayout: LinearLayout
        get() = binding.liveRentalQrCodeLayout

    val damageLayout: LinearLayout
        get() = binding.liveRentalDamageLayout

    val endDriveLayout: LinearLayout
        get() = binding.liveRentalEndDriveLayout

    fun bind(
        vehicle: Vehicle?,
        listener: RentalSheetCallback?,
        rentalViewModel: AvailableVehiclesViewModel
    ) {

        // The fields are stored first because setupRentalView reads vehicle and rentalViewModel.
        this.listener = listener
        this.vehicle = vehicle
        this.rentalViewModel = rentalViewModel

        val isBleV2Enabled = rentalViewModel.isBleV2Enabled()
        if (isBleV2Enabled) {
            setupRentalView()
        } else {
            rentalBottomSheet.hideContent()
            vehicleCardBinding.liveRentalScroll.visibility = View.VISIBLE
            vehicleCardBinding.vehicleLiveRentalInfo.setContent(vehicle)
        }

        // Rentals that can unlock directly get plain unlock and lock labels; the others get
        // lock/unlock and end drive.
        if (comparator.canUnlockDirectly(rentalViewModel.currentRental(), AppConfig)) {
            binding.lockUnlockText.text = context.getString(R.string.unlock)
            binding.endDriveText.text = context.getString(R.string.lock)
        } else {
            binding.lockUnlockText.text =
                context.getString(R.string.carsharing_action_lock_unlock)
            binding.endDriveText.text = context.getString(R.string.end_drive)
        }
        binding.endDriveIcon.setImageResource(R.drawable.ico_end_drive)
        binding.lockUnlockIcon.setImageResource(R.drawable.ico_unlock)
        // With a null URL, Picasso shows only the placeholder. fit() defers loading until the
        // image view has been measured.
        Picasso.with(context)
            .load(vehicle?.vehiclePicAbsoluteUrl)
            .placeholder(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.car_silhouette
                )
            )
            .fit()
            .centerCrop().into(vehicleCardBinding.rentalVehicleImage)

        // Uses the older icon path in both modes to show the connection state at bind time.
        setBleConnected(rentalViewModel.isBleConnected())
    }

    private fun loadRental() {
        rentalViewModel.loadRental()
    }

    fun updateElapsedTime(timerDescription: String, period: Period, startDateTime: DateTime) {
        // Negative seconds and minutes are clamped to 0 so the timer never shows a minus sign.
        val seconds = (if (period.seconds < 0) 0 else period.seconds)
        val minutes = (if (period.minutes < 0) 0 else period.minutes)
        val elapsed = when {
            // This branch must come first because Joda's toStandardDuration and toStandardHours
            // throw when a period contains months. Here, hours are taken from the real duration
            // since startDateTime, which accounts for month lengths.
            period.months > 0 -> {
                val timeHours = String.format("%02d", period.toDurationFrom(startDateTime).standardHours)
                val timeMinutes = String.format("%02d", minutes)
                val timeSeconds = String.format("%02d", seconds)
                context.getString(
                    R.string.carsharing_reservation_extended_time_format,
                    timeHours,
                    timeMinutes,
                    timeSeconds
                )
            }

            // toStandardHours folds weeks and days into hours. For example, 1 day 2 h 5 m 7 s
            // becomes 26, 05 and 07 in the extended format.
            period.toStandardDuration()
                .isLongerThan(Period.hours(1).toStandardDuration()) -> {
                val timeHours = String.format("%02d", period.toStandardHours().hours)
                val timeMinutes = String.format("%02d", minutes)
                val timeSeconds = String.format("%02d", seconds)

                context.getString(
                    R.string.carsharing_reservation_extended_time_format,
                    timeHours,
                    timeMinutes,
                    timeSeconds
                )
            }

            else -> {
                // Periods of up to one hour show only minutes and seconds.
                val timeMinutes = String.format("%02d", minutes)
                val timeSeconds = String.format("%02d", seconds)
                context.getString(
                    R.string.carsharing_reservation_time_format,
                    timeMinutes,
                    timeSeconds
                )
            }
        }

        vehicleCardBinding.rentalVehicleDescription.text = elapsed
        vehicleCardBinding.rentalVehicleTitle.text = context.getString(R.string.time_elapsed)
    }

    fun setBottomSheetPeek(peekHeight: Float) {
        // The float peek height is truncated to whole pixels before the sheet is expanded.
        bottomSheetBehavior.setPeekHeight(peekHeight.toInt())
        // Make the bottom sheet visible
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        // Add a listener to get notified when the top edge of the bottom sheet slides
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback)
    }

    /**
     * Only onSlide does any work; state changes are ignored.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
        }

        // slideOffset runs from -1 when hidden through 0 when collapsed to 1 when expanded.
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // Skipping non-finite offsets keeps NaN and infinity from reaching the listener.
            if (slideOffset.isNaN() || slideOffset.isInfinite()) {
                return
            }
            // Height of the sheet currently shown above the controls, reported to the listener
            val exposedHeight =
                (rentalBottomSheet.binding.contentScroll.height * slideOffset) + rentalBottomSheet.vehicleCardBinding.srhSrVehicleCardHeaderViewParent.measuredHeight + binding.controlLayout.measuredHeight -
                        rentalBottomSheet.vehicleCardBinding.imgSrDefaultImage.measuredHeight
            listener?.onSheetSlide(exposedHeight)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removing the callback stops the behavior from keeping a reference to this view after it
        // is detached.
        bottomSheetBehavior.removeBottomSheetCallback(bottomSheetCallback)
    }

    /**
     * Shows the return details of the given scheduled rental and switches the bottom sheet
     * between its overdue and regular state.
     *
     * @return whether the rental is overdue
     */
    fun applyScheduledRental(scheduledRental: ScheduledRental): Boolean {

        val rentalBottomSheetBinding = rentalBottomSheet.binding

        // Captured once and used only for the overdue description text.
        val now = LocalDateTime.now()

        rentalBottomSheetBinding.returnDetailsView.setEndDateDetails(scheduledRental)

        // Overdue status comes from the view model's current rental and a fresh timestamp, not
        // from the scheduledRental parameter.
        val isScheduledRentalOverDue = rentalViewModel.isOverdue(LocalDateTime.now())
        // An overdue rental cannot be extended: help is hidden, extend is disabled and the overdue
        // banner is shown.
        if (isScheduledRentalOverDue) {
            rentalBottomSheetBinding.returnDetailsView.apply {
                setOverDueViewVisible(true)
                setHelpButtonVisibility(View.GONE)
                setExtendButtonEnabled(false)
            }
            rentalBottomSheetBinding.rentalOverdueView.apply {
                setOverdueDescription(now.toDate(), scheduledRental.endsOnDate)
                visibility = View.VISIBLE
            }
            rentalBottomSheet.adjustScrollHeight(
                rentalViewModel = rentalViewModel,
                hasActiveRental = true
            )
        } else {
            // When the rental is not overdue, extending depends only on network status, which is
            // checked once per call.
            val isOnline = Lordedex.isOnline()
            rentalBottomSheetBinding.returnDetailsView.apply {
                setExtendButtonEnabled(isOnline)
                setOverDueViewVisible(false)
            }
            rentalBottomSheetBinding.rentalOverdueView.visibility = View.GONE
            // hasActiveRental is passed as true only in the overdue branch, which is the only
            // branch that shows the overdue view.
            rentalBottomSheet.adjustScrollHeight(
                rentalViewModel = rentalViewModel,
                hasActiveRental = false
            )
        }

        return isScheduledRentalOverDue
    }
}
