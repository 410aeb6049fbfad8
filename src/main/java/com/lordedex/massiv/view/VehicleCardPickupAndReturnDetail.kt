package com.lordedex.massiv.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.binding.VehicleCardPickupAndReturnDetailBinding
import app.config.DateFormatter
import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.api.impl.responses.Station
import com.lordedex.massiv.activity.BaseActivity
import com.toyotaconnected.share.R

/**
 * Where and when a station-based rental is returned, with directions to the station, the help
 * (support call) and extend buttons, and the overdue note.
 */
class VehicleCardPickupAndReturnDetail @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseCustomView(context, attrs, defStyleAttr) {

    lateinit var binding: VehicleCardPickupAndReturnDetailBinding

    override fun inflateBinding() {
        // The binding needs the layout's own root, so it is inflated unattached and then added.
        val root = LayoutInflater.from(context).inflate(R.layout.vehicle_card_pickup_and_return_detail, this, false)
        addView(root)
        binding = VehicleCardPickupAndReturnDetailBinding.bind(root)
        binding.helpLayout.setOnClickListener { (context as? BaseActivity)?.callCustomerSupport() }
    }

    fun bind(context: Context, station: Station, scheduledRental: ScheduledRental) {
        // Only a station-based rental has return details; the card shows once its station is bound.
        visibility = View.VISIBLE
        binding.whereValue.text = listOfNotNull(station.name, station.location?.formattedAddress).joinToString("\n")
        setEndDateDetails(scheduledRental)
        val latitude = station.location?.latitude
        val longitude = station.location?.longitude
        binding.directionIcon.visibility = if (latitude != null && longitude != null) View.VISIBLE else View.GONE
        binding.directionIcon.setOnClickListener {
            if (latitude != null && longitude != null) (context as? BaseActivity)?.showDirections(LatLng(latitude, longitude))
        }
    }

    fun setEndDateDetails(scheduledRental: ScheduledRental) {
        binding.whenValue.text = DateFormatter.formatDateTime(context, scheduledRental.endsOnDate)
    }

    fun setHelpButtonVisibility(visibility: Int) {
        binding.helpLayout.visibility = visibility
    }

    fun setExtendButtonEnabled(enabled: Boolean) {
        binding.extendButton.isEnabled = enabled
    }

    fun setOverDueViewVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        binding.infoLabel.visibility = visibility
        binding.infoValue.visibility = visibility
    }
}
