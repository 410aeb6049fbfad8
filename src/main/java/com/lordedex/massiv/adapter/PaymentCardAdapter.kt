/*
 * Lists credit cards as PaymentCardItemView rows through the shared item adapter and passes the
 * tapped card itself to the click callback.
 */
package com.lordedex.massiv.adapter

import android.view.ViewGroup
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.massiv.view.ItemViewHolder
import com.lordedex.massiv.view.PaymentCardItemView

class PaymentCardAdapter(private val creditCardItemClickListener: (CreditCard) -> Unit) :
    BaseItemAdapter<CreditCard, PaymentCardItemView>() {

    override fun bindItem(holder: ItemViewHolder<PaymentCardItemView>, position: Int, creditCard: CreditCard) {
        holder.view.bindCard(creditCard)
        // The listener is set again on every bind, so a recycled view reports the card it
        // currently shows.
        holder.view.setOnClickListener {
            creditCardItemClickListener.invoke(creditCard)
        }
    }

    override fun createItemView(parent: ViewGroup, viewType: Int) = PaymentCardItemView(parent.context)
}
