/*
 * Shows facility amenities as rows with a name and an icon that Picasso loads from the amenity's
 * URL, and passes the tapped amenity to clickListener. The list is nullable in the constructor,
 * but every access asserts it is non-null, so it must be set before the RecyclerView asks for
 * items.
 */
package com.lordedex.massiv.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordedex.api.impl.responses.Facility
import app.binding.AmenityItemBinding
import com.squareup.picasso.Picasso

class FacilityAmenityAdapter(
    private val amenities: List<Facility.FacilityAmenity>?,
    private val clickListener:
        (Facility.FacilityAmenity) -> Unit
) : RecyclerView.Adapter<FacilityAmenityAdapter.FacilityAmenityViewHolder>() {

    /**
     * The holder exposes its views so onBindViewHolder can fill them, while bind only attaches the
     * tap listener.
     */
    class FacilityAmenityViewHolder(binding: AmenityItemBinding)
        : RecyclerView.ViewHolder(binding.root) {
        val icon: ImageView = binding.icon
        val text: TextView = binding.text

        fun bind(
            amenity: Facility.FacilityAmenity,
            clickListener: (Facility.FacilityAmenity) -> Unit
        ) = with(itemView) {
            setOnClickListener { clickListener(amenity) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FacilityAmenityViewHolder {
        val binding = AmenityItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FacilityAmenityViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FacilityAmenityViewHolder, position: Int) = with(holder) {
        text.text = amenities!![position].name
        // Picasso loads the icon asynchronously into the icon view.
        Picasso.with(holder.itemView.context)
            .load(amenities!![position].iconUrl)
            .into(icon)
        bind(amenities?.get(position)!!, clickListener)
    }

    override fun getItemCount(): Int {
        // A null amenities list throws here, at the first count query.
        return amenities?.size!!
    }
}
