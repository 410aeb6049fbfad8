/*
 * Shows fuel cards with their last four digits, pins, a vendor-specific pin-info label and a
 * vendor logo. The logo is loaded in two steps: Picasso first tries its cache only, and only on
 * failure fetches again without that restriction, showing the credit-card placeholder during both
 * attempts.
 */
package com.lordedex.massiv.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lordedex.api.impl.responses.fuelcard.FuelCard
import com.toyotaconnected.share.R
import app.config.PinInfoFormatter
import app.binding.FuelCardItemBinding
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

class FuelCardAdapter(
    private val fuelCardList: List<FuelCard>
) : RecyclerView.Adapter<FuelCardAdapter.FuelCardViewHolder>() {

    inner class FuelCardViewHolder(private val binding: FuelCardItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * with(itemView) supplies the context used for the label string below.
         */
        fun bind(fuelCard: FuelCard) = with(itemView) {
            binding.lastFourDigits.text = fuelCard.lastFourDigits
            binding.pins.text = fuelCard.fuelCardPins

            // Build label
            binding.pinInfo.text =
                PinInfoFormatter().format(
                    context.getString(R.string.vehicle_details_fuel_card_pin_info),
                    fuelCard.fuelCardVendorName
                )
            // fit() defers the request until the image view has been measured, and
            // NetworkPolicy.OFFLINE limits this first attempt to the cache.
            Picasso.with(itemView.context)
                .load(fuelCard.vendorImageIcon)
                .fit()
                .centerInside()
                .placeholder(R.drawable.ico_credit_card)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(binding.vendorImage, object : Callback {
                    // On a cache hit the image is already shown, so nothing more is needed.
                    override fun onSuccess() {
                    }
                    // Offline cache miss: load again without the offline policy
                    override fun onError() {
                        Picasso.with(itemView.context).load(fuelCard.vendorImageIcon).fit().centerInside().placeholder(R.drawable.ico_credit_card).into(binding.vendorImage, object : Callback {
                            override fun onSuccess() {
                            }

                            // A failed network load is ignored, and no error drawable is set on
                            // this request.
                            override fun onError() {
                            }
                        })
                    }

                })
            }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FuelCardViewHolder {
        val binding = FuelCardItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FuelCardViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FuelCardViewHolder, position: Int) {
        // Rows map one-to-one to fuelCardList by position.
        holder.bind(fuelCardList[position])
    }

    override fun getItemCount() = fuelCardList.size

}
