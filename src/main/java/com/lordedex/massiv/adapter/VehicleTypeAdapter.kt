/*
 * Presents vehicle types as an endlessly repeating list: it reports Int.MAX_VALUE items and maps
 * each position back onto the list by modulo. The selected index restyles the name at the matching
 * position, and changing it redraws every row. Each type's image is loaded with Picasso from the
 * cache first and then from the network, with a car silhouette as placeholder or as a substitute
 * when there is no URL.
 */
package com.lordedex.massiv.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.AvailableVehicleTypeBinding
import com.lordedex.massiv.model.VehicleTypeDetail
import com.toyotaconnected.share.R
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

internal class VehicleTypeAdapter(
    private var vehicleTypes: ArrayList<VehicleTypeDetail>,
    selectedIndex: Int = 0
) : RecyclerView.Adapter<VehicleTypeAdapter.VehicleTypeViewHolder>() {

    /**
     * Compared with the raw adapter position, not the index after modulo, so only that one
     * position looks selected and other repeats of the same type do not.
     */
    var selectedIndex = selectedIndex
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    inner class VehicleTypeViewHolder(private val binding: AvailableVehicleTypeBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(position: Int, vehicleType: VehicleTypeDetail) {

            // Setting displayed items
            binding.typeNameText.text = vehicleType.vehicleDisplayName
            if (position == selectedIndex) {
                binding.typeNameText.setTextAppearance(R.style.SrVehicleTypeSelected)
            } else {
                binding.typeNameText.setTextAppearance(R.style.SrVehicleTypeUnSelected)
            }

            if (!vehicleType.imageUrlString.isNullOrEmpty()) {
                // The first load is OFFLINE and served from the cache only; its error callback
                // starts a second load that may use the network.
                Picasso.with(itemView.context)
                    .load(vehicleType.imageUrlString)
                    .fit()
                    .centerInside()
                    .placeholder(ContextCompat.getDrawable(itemView.context, R.drawable.car_silhouette))
                    .networkPolicy(NetworkPolicy.OFFLINE) // Fetch from cache
                    .into(binding.vehicleTypeIcon, object : Callback {
                        override fun onSuccess() {
                        }

                        override fun onError() {
                            // If error loading from cache, retry to load from network
                            Picasso.with(itemView.context)
                                .load(vehicleType.imageUrlString)
                                .fit()
                                .centerInside()
                                .placeholder(ContextCompat.getDrawable(itemView.context, R.drawable.car_silhouette))
                                .into(binding.vehicleTypeIcon, object : Callback {
                                    override fun onSuccess() {
                                    }

                                    override fun onError() {
                                    }
                                })
                        }
                    })
            } else {
                // With no URL the silhouette itself is loaded, so a recycled view does not keep
                // the previous type's image.
                Picasso.with(itemView.context).load(R.drawable.car_silhouette).fit().centerInside()
                    .into(binding.vehicleTypeIcon)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleTypeViewHolder {
        return VehicleTypeViewHolder(
            AvailableVehicleTypeBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: VehicleTypeViewHolder, position: Int) {
        // Example: with 3 types, position 7 binds type 7 % 3 = 1.
        holder.bind(position, vehicleTypes[position % vehicleTypes.size])
    }

    override fun getItemCount(): Int {
        // An empty list reports zero items, so onBindViewHolder is never called to take a modulo
        // by zero.
        return if (vehicleTypes.isEmpty()) 0 else Int.MAX_VALUE
    }
}
