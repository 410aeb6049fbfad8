/*
 * Shows Places autocomplete predictions as two-line rows, primary text above secondary text, and
 * passes the tapped prediction to locationSelected. updatePredictions swaps in a whole new list
 * and redraws every row.
 */
package com.lordedex.massiv.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.toyotaconnected.share.R

class LocationPredictionAdapter(
    private var autocompletePredictionList: List<AutocompletePrediction>,
    private val locationSelected: (AutocompletePrediction) -> Unit
) : RecyclerView.Adapter<LocationPredictionAdapter.LocationPredictionViewHolder>() {

    inner class LocationPredictionViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(autocompletePrediction: AutocompletePrediction) = with(itemView) {
            // Passing null as the style returns the text without any styling on the matched
            // substrings.
            findViewById<TextView>(R.id.locationPrimaryText).text = autocompletePrediction.getPrimaryText(null)
            findViewById<TextView>(R.id.locationSecondaryText).text = autocompletePrediction.getSecondaryText(null)
            // The listener is set again on every bind, so a recycled row reports the prediction it
            // shows now.
            setOnClickListener { locationSelected(autocompletePrediction) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationPredictionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.location_item_view,parent,false)
        return LocationPredictionViewHolder(view)
    }

    override fun onBindViewHolder(holder: LocationPredictionViewHolder, position: Int) {
        holder.bind(autocompletePredictionList[position])
    }

    override fun getItemCount() = autocompletePredictionList.size

    /**
     * The new list replaces the old reference and is not copied, and without a diff every row is
     * redrawn.
     */
    fun updatePredictions(autocompletePredictionList: List<AutocompletePrediction>) {
        this.autocompletePredictionList = autocompletePredictionList
        notifyDataSetChanged()
    }
}
