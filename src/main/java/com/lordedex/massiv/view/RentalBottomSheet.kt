/*
 * Bottom sheet for a rental that shows a vehicle card, facility codes, return details, a documents
 * entry and a BLE animation indicator. inflateBinding inflates the sheet and binds the card and
 * documents layouts to the same root. The init block then records the scroll area's starting
 * height and looks up the animation view. bindRental fills the sheet from a vehicle and the view
 * model and makes it visible. hideContent, adjustScrollHeight and the visibility setters change
 * the sheet afterwards.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import app.binding.RentalBottomSheetBinding
import app.binding.SrVehicleCardBinding
import app.binding.VehicleDocumentsBinding
import app.config.FacilitiesCodesPresenter
import app.torretix.AvailableVehiclesViewModel
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.api.impl.responses.Station
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.massiv.fragment.RentalInfo
import com.toyotaconnected.share.R
import com.squareup.picasso.Picasso

class RentalBottomSheet @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseCustomView(context, attrs, defStyleAttr) {

    override fun inflateBinding() {
        binding = RentalBottomSheetBinding.inflate(LayoutInflater.from(context), this, true)
        // Both extra bindings bind to the sheet's root, so their views must be part of the
        // inflated layout; ViewBinding's bind throws if a required view is missing.
        vehicleCardBinding = SrVehicleCardBinding.bind(binding.root)
        vehicleDocumentsBinding = VehicleDocumentsBinding.bind(binding.root)
    }

    lateinit var binding: RentalBottomSheetBinding

    lateinit var vehicleCardBinding: SrVehicleCardBinding

    private lateinit var vehicleDocumentsBinding: VehicleDocumentsBinding

    var vehicle: Vehicle? = null

    var bleAnimationView: BleAnimationView? = null

    var scrollHeight: Int = 0

    // Set here rather than in inflateBinding, which runs from the base constructor before these
    // properties' initialisers, which would clear them again.
    init {
        // Saved once so that adjustScrollHeight always scales from this starting value rather than
        // from an already reduced height.
        scrollHeight = binding.contentScroll.layoutParams.height
        bleAnimationView = findViewById(R.id.ble_animation_view)
    }

    fun hideContent() {
        binding.bottomSheet.visibility = View.GONE
    }

    fun updateBleIndicator(connected: Boolean) {
        // If the animation view was not found, this method and the other indicator calls do
        // nothing.
        bleAnimationView?.setImage(if (connected) R.drawable.ico_ble_connected else R.drawable.ico_ble_no_connection)
        if (connected) {
            bleAnimationView?.playAnimation()
        } else {
            bleAnimationView?.stopAnimation()
        }
    }

    // Shrinks the scroll area when none of the optional sections are shown
    fun adjustScrollHeight(rentalViewModel: AvailableVehiclesViewModel, hasActiveRental: Boolean) {
        // The area shrinks only when all four checks are false. Example: a saved height of 500
        // becomes 300, and repeated calls keep it at 300 because the value is always computed from
        // scrollHeight.
        if (!(rentalViewModel.hasExtendedContent() || rentalViewModel.hasAdditionalContent() || rentalViewModel.areDocumentsVisible() || hasActiveRental)) {
            binding.contentScroll.layoutParams.height = (scrollHeight * 0.6).toInt()
        }
    }

    fun showStationDetails(station: Station, scheduledRental: ScheduledRental) {
        binding.returnDetailsView.bind(context, station, scheduledRental)
    }

    fun bindRental(
        rental: RentalInfo?,
        vehicle: Vehicle?,
        rentalViewModel: AvailableVehiclesViewModel,
        showFuel: Boolean,
        openDocuments: View.OnClickListener
    ) {

        this.vehicle = vehicle
        // fit() defers loading until the image view has been measured; the silhouette shows until
        // the picture arrives.
        Picasso.with(context).load(vehicle?.vehiclePicAbsoluteUrl).placeholder(
            ContextCompat.getDrawable(
                context, R.drawable.car_silhouette
            )
        ).fit().centerCrop().into(vehicleCardBinding.imgSrDefaultImage)

        vehicleCardBinding.vehicleLicenseNumber.text = String.format(
            "%s %s", vehicle?.licensePlateNumber, " "
        )

        binding.bottomSheet.visibility = View.VISIBLE

        FacilitiesCodesPresenter.FACTORY.create(
            binding.facilitiesCodesView, binding.returnDetailsView, binding.contentScroll
        ).updateSections(true, showFuel)

        vehicleCardBinding.ivGps.setOnClickListener {
            // With a null rental, tapping the GPS icon does nothing.
            rental?.recenterMap()
        }

        // Visibility is set first, then the icon and animation state follow the current
        // connection.
        setupBleConnectionIndicator(rentalViewModel)

        setDocumentsVisible(rentalViewModel.areDocumentsVisible())
        // The click listener is set even while the documents entry is hidden, so it works once
        // setDocumentsVisible(true) shows it.
        vehicleDocumentsBinding.root.setOnClickListener(openDocuments)
    }

    private fun setupBleConnectionIndicator(rentalViewModel: AvailableVehiclesViewModel) {
        setBleAnimationVisible(rentalViewModel.isBleIndicatorVisible())
        updateBleIndicator(rentalViewModel.isBleConnected())
    }

    fun setBleAnimationVisible(show: Boolean) {
        bleAnimationView?.setVisibility(if (show) View.VISIBLE else View.GONE)
    }

    fun setDocumentsVisible(show: Boolean) {
        vehicleDocumentsBinding.root.visibility = if (show) View.VISIBLE else View.GONE
    }

    companion object
}
