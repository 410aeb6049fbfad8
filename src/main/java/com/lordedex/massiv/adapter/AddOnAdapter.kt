/*
 * Shows add-ons as selectable cards, with at most one selected at a time because the selection is
 * a single index, selectedPosition, shared by the adapter and every holder. Tapping a card toggles
 * it, reports the chosen add-on (or null on deselect) through addOnSelected, logs an analytics
 * event and then rebinds the whole list so each card's background matches the new index. A
 * separate tap target on each card hands its add-on to tncSelected without touching the selection.
 */
package com.lordedex.massiv.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lordedex.api.impl.responses.addon.AddOn
import com.toyotaconnected.share.R
import app.config.Analytics
import app.binding.AddOnItemBinding

/**
 * selectedPosition comes from the caller and -1 means nothing is selected; any value outside 0
 * until addOns.size leaves every card drawn as unselected.
 */
class AddOnAdapter(
    private val addOns: List<AddOn>,
    private var selectedPosition: Int,
    private val addOnSelected: (AddOn?) -> Unit,
    private val tncSelected: (AddOn) -> Unit
) : RecyclerView.Adapter<AddOnAdapter.AddOnViewHolder>() {

    inner class AddOnViewHolder(private val binding: AddOnItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * The position given here is captured by the click listener, so a tap compares the
         * position the card had when last bound against the current selectedPosition.
         */
        fun bind(
            position: Int,
            addOn: AddOn
        ) = with(itemView) {

            binding.displayName.text = addOn.displayName
            binding.rateDisplay.text = addOn.rateDisplay
            // Bind tnc click listener
            binding.tnc.setOnClickListener {
                tncSelected(addOn)
            }

            // Bind click listener
            setOnClickListener {
                // With selectedPosition 2, tapping card 2 clears it to -1 and reports null, while
                // tapping card 0 sets it to 0 and reports add-on 0.
                if (position == selectedPosition) {
                    addOnSelected(null)
                    selectedPosition = -1
                    Analytics.logEvent(
                        context.getString(R.string.add_ons_deselected),
                        "button",
                        context.getString(R.string.key_addon_id),
                        addOn.id.toString()
                    )
                } else {
                    selectedPosition = position
                    addOnSelected(addOn)
                    Analytics.logEvent(
                        context.getString(R.string.add_ons_selected),
                        "button",
                        context.getString(R.string.key_addon_id),
                        addOn.id.toString()
                    )
                }
                // A full rebind is needed because the previously selected card may be anywhere in
                // the list, and backgrounds are only set during bind.
                notifyDataSetChanged()
            }
            // The background is recomputed on every bind, so a recycled holder never keeps the
            // selected look of the item it showed before.
            binding.card.background = if (position == selectedPosition) context.getDrawable(R.drawable.bg_addon_card_selected) else {
                context.getDrawable(R.drawable.bg_addon_card_unselected)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddOnViewHolder {
        val priceDisplayFormat = parent.context.getString(R.string.price_display_format)
        val binding = AddOnItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AddOnViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AddOnViewHolder, position: Int) {
        // Hands the holder both the position and its add-on, since the selection logic works on
        // positions and not on add-on identity.
        holder.bind(position, addOns[position])
    }

    override fun getItemCount() = addOns.size
}
