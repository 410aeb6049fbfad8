/*
 * Shows a fixed list of TwoTextSource entries as RecyclerView cards, each with a title and an
 * icon. onCreateViewHolder inflates a card binding and hands it the shared click callback.
 * onBindViewHolder fills the card from the item at the same position, and the holder passes taps
 * to the callback through the filter at its click listener.
 */
package com.lordedex.massiv.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lordedex.massiv.fragment.TwoTextSource
import com.lordedex.massiv.fragment.areBothSet
import app.binding.AboutCardItemBinding

class AboutAdapter(
    private val items: List<TwoTextSource>,
    private val onItemClick: (TwoTextSource) -> Unit
) : RecyclerView.Adapter<AboutAdapter.AboutViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AboutViewHolder {
        val binding = AboutCardItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AboutViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: AboutViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    class AboutViewHolder(
        private val binding: AboutCardItemBinding,
        private val onItemClick: (TwoTextSource) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(aboutItem: TwoTextSource) {
            binding.titleTextView.text = aboutItem.title
            binding.iconImageView.setImageDrawable(aboutItem.icon)
            // The listener is replaced on every bind, so a recycled card always reports the item
            // it currently shows.
            itemView.setOnClickListener {
                // Taps are forwarded only when areBothSet() is true for this item; for any other
                // item the click listener is set but does nothing.
                if (aboutItem.areBothSet()) {
                    onItemClick.invoke(aboutItem)
                }
            }
        }
    }
}
