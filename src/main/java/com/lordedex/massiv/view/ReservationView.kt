/*
 * Inflates the reservation layout and binds the vehicle card inside it, then lets the screen fill
 * that card. refresh reads the current rental from the shared instance, startCounter writes the
 * countdown, and setMultiDayReturnDetails writes the return line. setStationBased should come
 * before refresh, because refresh only shows station details once the flag is set.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.binding.RentalVehicleCardBinding
import app.binding.ReservationViewBinding
import app.config.DateFormatter
import com.lordedex.api.interfaces.Lordedex
import com.squareup.picasso.Picasso
import com.toyotaconnected.share.R
import org.joda.time.DateTime
import org.joda.time.Period
import java.util.Date

/**
 * The reservation's sheet: the reserved vehicle with the time left, and the unlock, cancel, damage
 * and QR code buttons. Station-based rentals show where they are returned instead of the QR code.
 */
class ReservationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseCustomView(context, attrs, defStyleAttr) {

    private lateinit var binding: ReservationViewBinding
    private lateinit var vehicleCardBinding: RentalVehicleCardBinding
    /**
     * Starts false, so the station return details stay hidden until setStationBased(true).
     */
    private var stationBased = false

    override fun inflateBinding() {
        binding = ReservationViewBinding.inflate(LayoutInflater.from(context), this, true)
        // The vehicle card is bound from the reservation layout's root, so both bindings point
        // into the same view tree.
        vehicleCardBinding = RentalVehicleCardBinding.bind(binding.rootView)
    }

    val unlockLayout: LinearLayout
        get() = binding.unlockLayout

    val cancelLayout: LinearLayout
        get() = binding.cancelLayout

    val damageLayout: LinearLayout
        get() = binding.damageLayout

    val qrCodeLayout: LinearLayout
        get() = binding.reservationQrCodeLayout

    fun setStationBased(stationBased: Boolean) {
        this.stationBased = stationBased
        // Passing false leaves the QR code layout's visibility as it is; it is never shown again
        // here.
        if (stationBased) binding.reservationQrCodeLayout.visibility = View.GONE
    }

    /** Shows the current rental's vehicle, and for a station-based rental its station and return time. */
    fun refresh() {
        // Without a current rental nothing on the card changes.
        val rental = Lordedex.getInstance().getRental() ?: return
        val vehicle = rental.vehicle
        // The car silhouette stands in while the picture loads.
        Picasso.with(context).load(vehicle?.vehiclePicAbsoluteUrl)
            .placeholder(ContextCompat.getDrawable(context, R.drawable.car_silhouette))
            .into(vehicleCardBinding.imgRentalVehicleImage)
        vehicleCardBinding.vehicleReservationInfo.setContent(vehicle)
        val scheduledRental = rental.scheduledRental
        // A rental without a scheduled part, or one that is not station based, leaves the
        // description line as it was.
        if (stationBased && scheduledRental != null) {
            vehicleCardBinding.tvScheduledRentalDescription.visibility = View.VISIBLE
            vehicleCardBinding.tvScheduledRentalDescription.text = context.getString(
                R.string.scheduled_rental_return_details,
                scheduledRental.startStation.name ?: "",
                DateFormatter.formatDateTime(context, scheduledRental.endsOnDate)
            )
        }
    }

    /** The reservation's counter: [description] over the time left (or driven), as hours, minutes and seconds. */
    fun startCounter(description: String, period: Period, startDateTime: DateTime) {
        // Negative durations are clamped to 0, so a passed deadline shows zero rather than a
        // negative count.
        val seconds = Math.max(0L, period.toDurationFrom(startDateTime).standardSeconds)
        vehicleCardBinding.tvRentalVehicleTitle.text = description
        // From one hour up the time shows as hours, minutes and seconds. For example, 3725 s gives
        // 01, 02 and 05.
        vehicleCardBinding.tvRentalVehicleDescription.text = if (seconds >= 3600) {
            context.getString(
                R.string.carsharing_reservation_extended_time_format,
                String.format("%02d", seconds / 3600), String.format("%02d", seconds / 60 % 60), String.format("%02d", seconds % 60)
            )
        } else {
            // Under an hour the minutes are the whole count. For example, 125 s gives 02 and 05.
            context.getString(R.string.carsharing_reservation_time_format, String.format("%02d", seconds / 60), String.format("%02d", seconds % 60))
        }
    }

    fun setMultiDayReturnDetails(date: Date?) {
        vehicleCardBinding.tvScheduledRentalDescription.visibility = View.VISIBLE
        // The label and the formatted date are joined with one space.
        vehicleCardBinding.tvScheduledRentalDescription.text =
            context.getString(R.string.multi_day_return_by_datetime) + " " + DateFormatter.formatDateTime(context, date)
    }
}
