package com.lordedex.massiv.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.toyotaconnected.share.R

/**
 * The preset extension cards, one per number of minutes in [options]. Tapping a card selects it and
 * reports its minutes to [onOptionSelected]; tapping the selected card again clears the choice
 * through [onClearSelection]. [selectedPosition] -1 means no card is selected.
 */
class PresetTimeAdapter(
    private val options: List<Int>,
    private var selectedPosition: Int,
    private val onOptionSelected: (Int) -> Unit,
    private val onClearSelection: () -> Unit
) : RecyclerView.Adapter<PresetTimeAdapter.PresetViewHolder>() {

    inner class PresetViewHolder(val card: CardView) : RecyclerView.ViewHolder(card) {
        fun bind(position: Int) {
            val minutes = options[position]
            card.findViewById<TextView>(R.id.preset_time_text).text =
                card.context.getString(R.string.rental_extension_preset_format, minutes / 60, minutes % 60)
            card.isSelected = position == selectedPosition
            card.setOnClickListener {
                if (!card.isEnabled) return@setOnClickListener
                if (selectedPosition == position) {
                    selectedPosition = -1
                    notifyDataSetChanged()
                    onClearSelection()
                } else {
                    selectedPosition = position
                    notifyDataSetChanged()
                    onOptionSelected(minutes)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresetViewHolder =
        PresetViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.preset_time_item, parent, false) as CardView)

    override fun onBindViewHolder(holder: PresetViewHolder, position: Int) = holder.bind(position)

    override fun getItemCount(): Int = options.size

    /** Clears the selected card and redraws them all. */
    fun refresh() {
        selectedPosition = -1
        notifyDataSetChanged()
    }
}
