/*
 * Shows the details of one past trip, which arrives as a Parcelable TripActivity in the fragment
 * arguments. newInstance stores that trip in the arguments. onViewCreated creates the view model,
 * wires the receipt button and subscribes to view model events. onResume reads the trip back from
 * the arguments and asks the view model to load it. From then on the events drive the screen:
 * TripLoaded stores the rental and binds the trip and add-on views, and ServiceLoaded formats the
 * trip dates in the service's time zone. The rental field is set only by TripLoaded, so everything
 * that reads it depends on that event arriving first.
 */
package com.lordedex.massiv.fragment

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import viewmodel.PastTripDetailViewModel
import com.squareup.picasso.Picasso
import app.webdialog.FullScreenQrDialog
import app.binding.AddonInfoBinding
import app.binding.PastTripDetailBinding
import factory.AppViewModelFactory
import com.lordedex.api.impl.responses.RentalDetail
import com.lordedex.api.impl.responses.TripActivity
import com.lordedex.api.impl.responses.businesstobusiness.PaymentType
import com.lordedex.massiv.view.PaymentDisplayView
import com.toyotaconnected.share.R
import app.config.AppConfig
import app.config.Analytics2
import app.config.DateFormatter
import app.config.FeatureFlags
import app.config.Toaster
import helpers.TripFormatter
import java.util.TimeZone
import rides.RideUtils
import app.dates.DateUtils

class TripDetailFragment : BaseFragment() {
    /**
     * Assigned only in the TripLoaded handler. bindTrip, showPaymentDisplays and resendReceipt all
     * read it, so they need that event to have been handled.
     */
    private lateinit var rental: RentalDetail
    private lateinit var binding: PastTripDetailBinding
    /**
     * Bound to the same root view as binding, so the add-on views are part of the trip layout
     * rather than a separate inflation.
     */
    private lateinit var addOnBinding: AddonInfoBinding
    private lateinit var pastTripDetailViewModel: PastTripDetailViewModel
    /**
     * Set from the arguments on every onResume. showTripDates does nothing while it is null.
     */
    private var tripActivity: TripActivity? = null

    /**
     * Logs the click, then asks the view model for a receipt for the rental from the last
     * TripLoaded event.
     */
    private fun resendReceipt() {
        Analytics2.trackEvent(getString(R.string.trips_past_resend_receipt_clicked), "button")
        pastTripDetailViewModel.requestReceipt(rental)
    }


    /**
     * The service id goes to the view model before any view is filled. Location and placeholder
     * fall back to null when the fragment has no context.
     */
    private fun bindTrip(trip: TripActivity) {
        pastTripDetailViewModel.setServiceId(trip.serviceId)
        val context: Context? = context
        val location: String? = if (context == null) null else {
            val format = context.getString(R.string.pickup_location_format)
            val pickupLocation = context.getString(R.string.trips_pick_up_location)
            TripFormatter.formatPickupLocation(trip, format, pickupLocation)
        }

        binding.startLocationText.text = location

        val placeholder: Drawable? = if (context == null) null else ContextCompat.getDrawable(context, R.drawable.car_silhouette)

        Picasso.with(context)
            .load(trip.vehicleImageUrlString)
            .placeholder(placeholder)
            .fit().centerCrop()
            .noFade()
            .into(binding.vehicleImage)

        val vehicle = rental.vehicle

        // The name comes from the trip, but it is shown only when the rental has a vehicle. A null
        // or empty trip name becomes "".
        if (vehicle != null) {
            val defaultVehicleName = ""
            val vehicleName : String = if (TextUtils.isEmpty(trip.vehicleName)) defaultVehicleName else trip.vehicleName!!
            binding.vehicleNameText.text = vehicleName
            binding.licenseNumberText.text = vehicle.licensePlateNumber
        }

        val rating = rental.rating

        // With no score, the rating bar keeps whatever value it already had.
        if (rating?.score != null) {
            binding.ratingBar.rating = rating.score.toFloat()
        }
        // If the rental has payment displays and the feature is enabled, we show them.

        binding.paymentDisplayList.removeAllViews()
        // The list was cleared just above, so binding the same trip again rebuilds the payment
        // rows instead of appending duplicates.
        if (FeatureFlags.isPaymentDisplayEnabled()) {
            showPaymentDisplays()

            binding.totalPriceText.text = rental.totalToChargeDisplay

            // Deferred-payment business trips show "billed to" with the business name, which may
            // be null, in place of a card number.
            if (RideUtils.isBusinessTrip(trip) &&
                    pastTripDetailViewModel.customer?.businessEntity != null &&
                        pastTripDetailViewModel.customer?.businessEntity?.paymentType == PaymentType.DEFERRED) {

                val billedText = context?.getString(R.string.b2b_billed_to_business)
                if (billedText != null) {
                    val businessName = pastTripDetailViewModel.customer?.businessEntity?.name
                    binding.chargedCardText.text = String.format(billedText, businessName)
                }
            } else {
                // Otherwise we show the last charged card if available

                val rentalsPayments = rental.payments
                // Only the first payment's last four digits are used. If the format string or the
                // digits are missing, chargedCardText is left unchanged.
                if (rentalsPayments?.isNotEmpty() == true) {
                    val cardNumbersTextFormat = context?.getString(R.string.trips_charged_to)
                    if (cardNumbersTextFormat != null) {
                        val cardNumbersText = rentalsPayments[0].ccLastFourDigits
                        if (!cardNumbersText.isNullOrEmpty()) {
                            val chargeText = String.format(cardNumbersTextFormat, cardNumbersText)
                            binding.chargedCardText.text = chargeText
                        }
                    }
                }
            }
        } else {
            // With the flag off, the whole pricing section is hidden, including the total and the
            // charged-card text.
            binding.pricingLayout.visibility = View.GONE
        }
        // Default text, overwritten below for business trips.
        binding.reservationText.text = getString(R.string.trips_past_trip_from)
        if (pastTripDetailViewModel.customer != null && RideUtils.isBusinessTrip(trip)) {
            // A null business entity returns from bindTrip here. The reservation text keeps its
            // default and the logo visibility is left untouched.
            val businessEntity = pastTripDetailViewModel.customer?.businessEntity ?: return
            val logoUrl = businessEntity.logoURL
            if (logoUrl != null) {
                Picasso.with(requireContext()).load(logoUrl).into(binding.businessLogo)
                binding.businessLogo.visibility = View.VISIBLE
            }
            val reservationFormat = getString(R.string.b2b_business_reservation)
            val businessName = businessEntity.name ?: ""
            binding.reservationText.text = String.format(reservationFormat, businessName)
        } else {
            binding.businessLogo.visibility = View.GONE
        }
    }

    /**
     * Builds "startDate startTime - endDate endTime" with both instants converted to timeZone.
     * With only a start date the text ends in " - ". With only an end date it is just that date
     * and time.
     */
    private fun showTripDates(timeZone: TimeZone) {
        tripActivity?.let { trip ->
            val dateText = java.lang.StringBuilder()
            trip.startsOnDate?.let { startsOnDate ->
                dateText.append(DateFormatter.formatDate(DateUtils.convertToZone(startsOnDate, timeZone), false))
                dateText.append(" ")
                dateText.append(DateFormatter.formatTime(context, DateUtils.convertToZone(startsOnDate, timeZone)))
                dateText.append(" - ")
            }

            trip.endsOnDate?.let { endOnDate ->
                dateText.append(DateFormatter.formatDate(DateUtils.convertToZone(endOnDate, timeZone), false))
                dateText.append(" ")
                dateText.append(DateFormatter.formatTime(context, DateUtils.convertToZone(endOnDate, timeZone)))
            }

            binding.dateText.text = dateText

        }

    }

    private fun observeViewModel() {
        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed. It
        // needs pastTripDetailViewModel to be assigned already.
        pastTripDetailViewModel.events.observe(viewLifecycleOwner, { event ->
            when (event) {
                is PastTripDetailViewModel.Event.ShowError -> onFailure(event.value)
                is PastTripDetailViewModel.Event.ErrorCallback -> errorCallback(event.value)
                is PastTripDetailViewModel.Event.Dismiss -> hideProgress()
                is PastTripDetailViewModel.Event.ShowToast -> context?.let { Toaster.show(it, event.value) }
                is PastTripDetailViewModel.Event.ServiceLoaded -> event.service?.timeZone?.let { showTripDates(TimeZone.getTimeZone(it)) }
                is PastTripDetailViewModel.Event.TripLoaded -> {
                    // Assigned before bindTrip because bindTrip reads rental.
                    rental = event.rental
                    bindTrip(event.trip)
                    if (event.showAddOns) {
                        // Only the first add-on is shown, even when the trip has several.
                        val addOn = event.trip.addons?.firstOrNull()
                        if (addOn != null) {
                            addOnBinding.title.text = addOn.displayName
                            addOnBinding.title.visibility = View.VISIBLE
                            addOnBinding.noCoverage.visibility = View.GONE
                            addOnBinding.title.setTextColor(requireContext().getColor(R.color.trip_details_vehicle_name_text_color))
                            addOnBinding.termsAndConditions.visibility = View.VISIBLE
                            addOnBinding.termsAndConditions.setOnClickListener {
                                // A null terms URL makes the click do nothing. The analytics event
                                // is sent from the dialog's callback, not on the click itself.
                                addOn.termsConditionUrl?.let { url ->
                                    FullScreenQrDialog.show(
                                        childFragmentManager,
                                        url = url,
                                        title = getString(R.string.lopd_url_2),
                                    ) {
                                        Analytics2.trackEvent(
                                            getString(R.string.add_ons_terms_and_conditions_shown),
                                            "screen"
                                        )
                                    }
                                }
                            }
                        }else{
                            // The trip has no add-on, so the "no coverage" text replaces the title
                            // and the terms link.
                            addOnBinding.termsAndConditions.visibility = View.GONE
                            addOnBinding.title.visibility = View.GONE
                            addOnBinding.noCoverage.visibility = View.VISIBLE
                            addOnBinding.noCoverage.setTextColor(requireContext().getColor(R.color.trip_details_vehicle_name_text_color))
                        }
                    } else {
                        // When add-ons are not to be shown, the whole container is hidden.
                        addOnBinding.addonInfoContainer.visibility = View.GONE
                    }
                }
            }
        })
    }



    /**
     * Adds one PaymentDisplayView per entry, and adds none when paymentDisplay is null. Each call
     * appends, so callers clear the list first.
     */
    fun showPaymentDisplays() {
        rental.paymentDisplay?.forEach { paymentDisplay ->
            val paymentDisplayView = PaymentDisplayView(activity)
            paymentDisplayView.setDisplay(paymentDisplay)
            binding.paymentDisplayList.addView(paymentDisplayView)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PastTripDetailBinding.inflate(inflater, container, false)
        // Binds the add-on views from the root that was just inflated, not from a separate layout.
        addOnBinding = AddonInfoBinding.bind(binding.root)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        setTitle(R.string.past_trip_detail_title)
        // The trip is read and loaded again on every resume, so returning to the screen triggers a
        // fresh TripLoaded.
        val trip: TripActivity? = arguments?.getParcelable(ARG_RESOURCE_ID)
        tripActivity = trip
        if (trip != null) {
            pastTripDetailViewModel.loadTrip(trip)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val factory = AppViewModelFactory(application = requireActivity().application)
        // The view model is scoped to this fragment through the app factory. It must exist before
        // observeViewModel runs below.
        pastTripDetailViewModel = ViewModelProvider(this, factory).get(PastTripDetailViewModel::class.java)
        binding.emailLayout.setOnClickListener {
            resendReceipt()
        }
        observeViewModel()
        // The G2 app hides the rating bar.
        if (AppConfig.isG2App) {
            binding.ratingBar.visibility = View.GONE
        }
    }

    companion object {
        private const val ARG_RESOURCE_ID = "resourceId"
        /**
         * Stores the trip under ARG_RESOURCE_ID, the same key onResume reads back.
         */
        fun newInstance(resource: TripActivity): TripDetailFragment {
            val fragment = TripDetailFragment()
            val args = Bundle()
            args.putParcelable(ARG_RESOURCE_ID, resource)
            fragment.arguments = args
            return fragment
        }
    }
}
