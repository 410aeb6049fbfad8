/*
 * Feeds a spinner from label and icon-resource pairs, drawing the closed spinner with one layout
 * and the open drop-down with another. Both views reuse convertView when it is given and fill the
 * same tagIcon and tagLabel ids, so both layouts need those ids.
 */
package com.lordedex.massiv.adapter

import android.content.Context
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.toyotaconnected.share.R

class CreditCardTagSpinnerAdapter(context: Context, private val listValues: List<Pair<String, Int>>) :
    ArrayAdapter<Pair<String, Int>>(context, R.layout.credit_card_tag_spinner_item) {

    /**
     * Count and items come from listValues, not from the ArrayAdapter's own storage, which the
     * constructor leaves empty.
     */
    override fun getCount() = listValues.size

    override fun getItem(position: Int) = listValues[position]

    override fun getItemId(position: Int): Long {
        return listValues[position].hashCode().toLong()
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        val resultView = convertView ?: LayoutInflater.from(context).inflate(
            R.layout.credit_card_tag_spinner_item,
            viewGroup,
            false
        )
        // second is the drawable resource id and first is the label text. Both are set on every
        // call, so reused views show the current pair.
        resultView.findViewById<ImageView>(R.id.tagIcon).setImageResource(listValues[position].second)
        resultView.findViewById<TextView>(R.id.tagLabel).text = listValues[position].first
        return resultView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val resultView = convertView ?: LayoutInflater.from(context).inflate(
            R.layout.credit_card_tag_spinner_dropdown_item,
            parent,
            false
        )
        resultView.findViewById<ImageView>(R.id.tagIcon).setImageResource(listValues[position].second)
        resultView.findViewById<TextView>(R.id.tagLabel).text = listValues[position].first
        return resultView
    }
}
