/*
 * Shows vehicle images for each condition location in a list that repeats endlessly by wrapping
 * adapter positions onto the model list. Each image is loaded cache-first and then from the
 * network, with a placeholder drawable picked from the location's name.
 */
package com.lordedex.massiv.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lordedex.massiv.model.VehicleConditionLocationUiModel
import com.toyotaconnected.share.R
import app.binding.DamageCarImageItemBinding
import java.util.Locale
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

class VehicleConditionAdapter(private val vehicleConditionLocationUiModelList: List<VehicleConditionLocationUiModel>) : RecyclerView.Adapter<VehicleConditionAdapter.VehicleConditionViewHolder>() {

    /**
     * The name is lowercased and trimmed before matching, so " Front " selects the front drawable.
     * "back" maps to the rear image and "undercarriage" to the underside image, while null or
     * unknown names get the car silhouette.
     */
    private fun locationDrawable(location: String?): Int {
        when (location?.lowercase(Locale.getDefault())?.trim()) {
            "top" -> return R.drawable.img_generic_top
            "front" -> return R.drawable.img_generic_front
            "back" -> return R.drawable.img_generic_rear
            "left" -> return R.drawable.img_generic_left
            "right" -> return R.drawable.img_generic_right
            "interior" -> return R.drawable.img_generic_interior
            "undercarriage" -> return R.drawable.img_generic_underside
            else -> return R.drawable.car_silhouette
        }
    }

    override fun onBindViewHolder(holder: VehicleConditionViewHolder, position: Int) {
        // With 3 models, adapter position 7 binds model 1, and an empty model list throws here on
        // the modulo by zero.
        holder.bind(position % vehicleConditionLocationUiModelList.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleConditionViewHolder {
        val binding = DamageCarImageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VehicleConditionViewHolder(binding)
    }

    // Effectively endless list; positions wrap around the model list
    override fun getItemCount(): Int {
        return Integer.MAX_VALUE
    }

    inner class VehicleConditionViewHolder(private val binding: DamageCarImageItemBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The parameter is the already-wrapped model index, not the adapter position.
         */
        fun bind(position: Int) {
            // The location placeholder shows during both load attempts, so a generic view of that
            // side stays visible until a real image arrives.
            Picasso.with(itemView.context).load(vehicleConditionLocationUiModelList[position].imageUrl).fit().centerInside().placeholder(locationDrawable(vehicleConditionLocationUiModelList[position].name)).networkPolicy(NetworkPolicy.OFFLINE).into(binding.carImage, object : Callback {
                override fun onSuccess() {
                }
                // Offline cache miss: load again without the offline policy
                override fun onError() {
                    Picasso.with(itemView.context).load(vehicleConditionLocationUiModelList[position].imageUrl).fit().centerInside().placeholder(locationDrawable(vehicleConditionLocationUiModelList[position].name)).into(binding.carImage, object : Callback {
                        override fun onSuccess() {
                        }

                        // If the network load fails too, the location placeholder is all the row
                        // shows.
                        override fun onError() {
                        }
                    })
                }

            })
        }

    }
}
