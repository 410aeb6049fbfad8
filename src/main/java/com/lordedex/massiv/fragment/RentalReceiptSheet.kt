/*
 * Shows a bottom sheet receipt for a scheduled rental. newInstance packs the rental, two feature
 * flags, a time zone id and an optional business entity into arguments. onViewCreated unpacks them
 * and bindReceipt fills the dates, pickup address, optional fare estimate, vehicle name and image,
 * business branding and add-on details. The back-home button logs the click, calls the
 * RentalReceiptListener resolved in onAttach, and dismisses the sheet.
 */
package com.lordedex.massiv.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.config.Analytics2
import app.config.DateFormatter
import app.config.FeatureFlags
import app.dates.DateUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.squareup.picasso.Picasso
import com.lordedex.api.impl.responses.Price
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.api.impl.responses.addon.AddOn
import com.lordedex.api.impl.responses.businesstobusiness.BusinessEntity
import com.lordedex.massiv.view.DebouncingButton
import com.toyotaconnected.share.R
import org.joda.time.DateTime
import java.util.TimeZone

class RentalReceiptSheet : BottomSheetDialogFragment() {

    private lateinit var rentalReceiptListener: RentalReceiptListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity is preferred; the parent fragment is tried only if the activity does
        // not implement the listener, and attach fails with ClassCastException if neither does.
        val activityCallback = context as? RentalReceiptListener
        rentalReceiptListener = activityCallback ?: parentFragment as? RentalReceiptListener
                ?: throw ClassCastException("Caller must implement LocationSearchBottomSheet.OnPlaceSelectedListener")
    }

    interface RentalReceiptListener {
        fun onBackToHome()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sr_rental_receipt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { args ->
            val timeZoneId = args.getString("timeZoneID") ?: return
            val rental: ScheduledRental = args.getParcelable("scheduledRentalData") ?: return
            // getBoolean yields false when the key is absent.
            val isNewAddOnsFeatureEnabled = args.getBoolean("isAddonFlowEnabled")
            val isBusinessProfileSelected = args.getBoolean("isBusinessProfileSelected")
            // Null when newInstance was given no entity, because the key is only written for a
            // non-null entity.
            val businessEntity = args.getParcelable<BusinessEntity>("businessEntity")
            bindReceipt(rental, isNewAddOnsFeatureEnabled, isBusinessProfileSelected, timeZoneId, businessEntity)
        }
    }

    fun bindReceipt(scheduledRental: ScheduledRental, isNewAddOnsFeatureEnabled: Boolean, isBusinessProfileSelected: Boolean, timeZoneID: String, entity: BusinessEntity?) {
        // TimeZone.getTimeZone falls back to GMT for an unrecognised id instead of failing.
        val timeZone = TimeZone.getTimeZone(timeZoneID)
        val context: Context? = context
        // Without a context no fields are bound, but the back-home listener below is still set.
        if (context != null) {
            val startDate: DateTime = DateUtils.toDateTime(scheduledRental.startsOnDate, timeZone)
            val endDate: DateTime = DateUtils.toDateTime(scheduledRental.endsOnDate, timeZone)
            val startDateText: String = DateFormatter.formatLocaleShortDateTime(context, startDate)
            val endDateText: String = DateFormatter.formatLocaleShortDateTime(context, endDate)
            // The two formatted date strings fill the format's two placeholders in start, end
            // order.
            val datesText: String = String.format(context.resources.getString(R.string.available_vehicle_start_end_date_format), startDateText, endDateText)
            val pickupAddress: String = String.format(context.getString(R.string.pickup_location_format),
                    context.getString(R.string.trips_pick_up_location),
                    scheduledRental.startLocation.formattedAddress)

            // Show the price only for estimates while the estimate feature is on
            var pickupEstimate: String? = null
            if (scheduledRental.price.type == Price.PriceType.ESTIMATE && FeatureFlags.isEstimateEnabled()) {
                pickupEstimate = FeatureFlags.formatFareEstimate(context.getString(R.string.scheduled_rental_fare_estimate),
                        scheduledRental.price.amountDisplay, context.getString(R.string.price_estimate_format))
            }

            // A null estimate clears this field, so non-estimate prices or a disabled flag show no
            // amount.
            requireView().findViewById<TextView>(R.id.tv_receipt_estimate_amount).text = pickupEstimate
            requireView().findViewById<TextView>(R.id.tv_rental_receipt_vehicle_name).text = scheduledRental.vehicleType.vehicleDisplayName
            requireView().findViewById<TextView>(R.id.tv_pick_up_location).text = pickupAddress
            requireView().findViewById<TextView>(R.id.tv_receipt_dates).text = datesText

            // Branding needs both the business profile flag and an entity; the logo shows only
            // when logoURL is non-null, and a null name formats as an empty string.
            if (isBusinessProfileSelected && entity != null) {
                entity.logoURL?.let {
                    requireView().findViewById<ImageView>(R.id.business_logo_image).visibility = View.VISIBLE
                    Picasso
                            .with(requireContext())
                            .load(it)
                            .into(requireView().findViewById<ImageView>(R.id.business_logo_image))
                }
                val formatted = String.format(requireContext().getString(R.string.b2b_business_reservation), entity.name
                        ?: "")
                requireView().findViewById<TextView>(R.id.b2b_business_text).text = formatted
            } else {
                // Only the logo is hidden here; the business text keeps its layout default.
                requireView().findViewById<ImageView>(R.id.business_logo_image).visibility = View.GONE
            }

            val imageURL: String? = scheduledRental.vehicleType.imageUrlString
            // A non-empty URL loads with the silhouette as placeholder; a null or empty URL loads
            // the silhouette itself.
            if (!imageURL.isNullOrEmpty()) {
                Picasso.with(context).load(imageURL).placeholder(ContextCompat.getDrawable(context, R.drawable.car_silhouette)).into(requireView().findViewById<ImageView>(R.id.iv_vehicle_image))
            } else {
                Picasso.with(context).load(R.drawable.car_silhouette).into(requireView().findViewById<ImageView>(R.id.iv_vehicle_image))
            }
            if (isNewAddOnsFeatureEnabled) {
                // Only the first add-on is shown; a null or empty list takes the no-add-ons
                // branch.
                val selectedAddOn: AddOn? = scheduledRental.addons?.firstOrNull()
                requireView().findViewById<LinearLayout>(R.id.add_ons_container).visibility = View.VISIBLE
                if (selectedAddOn != null) {
                    requireView().findViewById<TextView>(R.id.text_view_add_ons_name_sheet).text = selectedAddOn.displayName
                    requireView().findViewById<TextView>(R.id.text_view_add_ons_name_sheet).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.text_view_no_add_ons_sheet).visibility = View.GONE
                    // The miles-included text is only ever made visible, never hidden, so other
                    // charge types rely on its layout default.
                    if (selectedAddOn.chargeType == AddOn.ChargeType.ADDON_CHARGE_TYPE_DISTANCE) {
                        requireView().findViewById<TextView>(R.id.text_view_add_ons_miles_included).visibility = View.VISIBLE
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.text_view_add_ons_name_sheet).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.text_view_no_add_ons_sheet).visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.text_view_add_ons).visibility = View.VISIBLE
            }
        }
        // Bound last so it runs even when no context was available above.
        requireView().findViewById<DebouncingButton>(R.id.back_home_button).setOnClickListener(this::onBackToHomeClicked)
    }

    //region listeners
    private fun onBackToHomeClicked(view: View) {
        // Order matters: the click is logged and the host notified before the sheet dismisses
        // itself.
        val clickMsg = getString(R.string.scheduled_rental_create_back_to_home_clicked)
        Analytics2.trackClick(clickMsg, "button")
        rentalReceiptListener.onBackToHome()
        dismiss()
    }

    companion object RentalReceiptSheetFactory {
        /**
         * The keys written here must match those read in onViewCreated; a missing rental or time
         * zone leaves the receipt unbound.
         */
        fun newInstance(scheduledRental: ScheduledRental, isNewAddOnsFeatureEnabled: Boolean, isBusinessProfileSelected: Boolean, timeZoneId: String, entity: BusinessEntity?): RentalReceiptSheet {
            val sheet = RentalReceiptSheet()
            val args = Bundle()
            args.putParcelable("scheduledRentalData", scheduledRental)
            args.putBoolean("isAddonFlowEnabled", isNewAddOnsFeatureEnabled)
            args.putBoolean("isBusinessProfileSelected", isBusinessProfileSelected)
            args.putString("timeZoneID", timeZoneId)
            if (entity != null) {
                args.putParcelable("businessEntity", entity)
            }
            sheet.arguments = args
            return sheet
        }
    }
}
