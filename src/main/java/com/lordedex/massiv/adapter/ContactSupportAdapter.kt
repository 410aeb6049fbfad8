/*
 * Shows a fixed list of contact support options as rows with an icon and a title, and reports taps
 * to the caller as the tapped row's position. Each bind replaces the row's click listener with one
 * bound to the current position.
 */
package com.lordedex.massiv.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import databinding.ContactSupportTypeBinding
import viewdata.ContactSupportItem

internal class ContactSupportAdapter(
    private val items: List<ContactSupportItem>,
    private val clickListener: (Int) -> Unit
) :
    RecyclerView.Adapter<ContactSupportAdapter.ContactSupportViewHolder>() {

    inner class ContactSupportViewHolder(private val binding: ContactSupportTypeBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val titleView: TextView = binding.tvContactSupportType
        val iconView: ImageView = binding.ivContactSupportType

        fun bindClickListener(position: Int, listener: (Int) -> Unit) {
            // The position is captured when the row is bound, and the listener receives that index
            // into items rather than the item itself.
            binding.root.setOnClickListener {
                listener.invoke(position)
            }
        }
    }

    override fun onBindViewHolder(holder: ContactSupportViewHolder, position: Int) {
        holder.titleView.text = items[position].title
        holder.iconView.setImageDrawable(items[position].icon)
        // Rebinding a recycled holder overwrites the old listener, so a tap reports the row's
        // current position.
        holder.bindClickListener(position, clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactSupportViewHolder {
        return ContactSupportViewHolder(ContactSupportTypeBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
