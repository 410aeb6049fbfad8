package com.lordedex.massiv.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lordedex.api.impl.responses.fuelcard.FuelCard
import com.toyotaconnected.share.R
import app.config.PinInfoFormatter
import app.binding.FuelCardItemBinding
import xe.e_2
import xe.r_2
import xe.u_2

/**
 * Lists fuel cards with their digits, PINs, vendor label and vendor image.
 */
class FuelCardAdapter(
    private val fuelCardList: List<FuelCard>
) : RecyclerView.Adapter<FuelCardAdapter.FuelCardViewHolder>() {

    inner class FuelCardViewHolder(private val binding: FuelCardItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Every field is set on each bind because rows are reused across cards.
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
            // The credit card icon is the placeholder for both the first load and the retry.
            u_2.q(itemView.context)
                .l(fuelCard.vendorImageIcon)
                .e()
                .b()
                .k(R.drawable.ico_credit_card)
                .j(r_2.OFFLINE)
                .h(binding.vendorImage, object : e_2 {
                    override fun onSuccess() {
                    }
                    // Offline cache miss: load again without the offline policy
                    override fun a() {
                        u_2.q(itemView.context).l(fuelCard.vendorImageIcon).e().b().k(R.drawable.ico_credit_card).h(binding.vendorImage,object : e_2 {
                            override fun onSuccess() {
                            }

                            override fun a() {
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
        holder.bind(fuelCardList[position])
    }

    override fun getItemCount() = fuelCardList.size

}
