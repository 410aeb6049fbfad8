/*
 * Lists payment cards with optional checkboxes and tracks a single selected card by id. Each
 * holder receives the adapter itself as its CardSelectListener; checking a box calls
 * onCardSelected, which stores the id and rebinds all rows so only the matching row stays checked.
 * Until such a selection happens, the card flagged inUse is treated as the selected one, both when
 * drawing checkboxes and in selectedCard(), which callers use to read the current choice.
 */
package com.lordedex.massiv.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.lordedex.api.impl.responses.CreditCard
import com.toyotaconnected.share.R
import app.config.CalendarDialogHelper
import sd.CardSelectListener

class CreditCardAdapter(private val creditCardList: ArrayList<CreditCard>, private val showCheckBox: Boolean) : RecyclerView.Adapter<CreditCardAdapter.CreditCardViewHolder>() ,
    CardSelectListener {

    /**
     * Stays null until a box is checked in this adapter, and nothing here resets it once set.
     */
    private var selectedCardId: String? = null

    override fun onCardSelected(creditCard: CreditCard) {
        selectedCardId = creditCard.cardId
        // Every row is rebound so the row that was checked before unchecks itself.
        notifyDataSetChanged()
    }

    // Without an explicit selection, the card in use counts as selected
    fun selectedCard(): CreditCard? {
        // find returns the first match, so with several inUse cards the first one wins, and with
        // no inUse card, or a stored id no longer in the list, the result is null.
        return creditCardList.find {
            if (selectedCardId == null) {
                it.inUse
            } else {
                it.cardId == selectedCardId
            }
        }
    }

    override fun onBindViewHolder(holder: CreditCardViewHolder, position: Int) {
        val creditCard = creditCardList[position]
        holder.bind(creditCard, selectedCardId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreditCardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_payment_card, parent, false)


        // The adapter passes itself, so a checkbox tap in any row lands in onCardSelected above.
        return CreditCardViewHolder(view, this, showCheckBox)
    }

    override fun getItemCount(): Int {
        return creditCardList.size
    }

    class CreditCardViewHolder(
        itemView: View,
        private val cardSelectHandler: CardSelectListener,
        private val showCheckBox: Boolean
    ) : RecyclerView.ViewHolder(itemView) {
        fun bind(creditCard: CreditCard, selectedCardId: String?) {
            // When the box is hidden no row can change the selection, and selectedCard() keeps
            // falling back to the inUse card.
            itemView.findViewById<CheckBox>(R.id.paymentCardCheckBox).visibility = if (showCheckBox) View.VISIBLE else View.GONE

            itemView.findViewById<AppCompatImageView>(R.id.paymentCardIcon).setImageResource(
                CalendarDialogHelper.CreditCardType.getCardIcon(
                    creditCard.cardType
                )
            )
            // The default label goes in parentheses directly after the digits with no space
            // between them.
            val creditCardLastFourBuilder = StringBuilder(creditCard.lastFourDigits)
            if (creditCard.inUse) {
                creditCardLastFourBuilder.append("(" + itemView.context.getString(R.string.payment_type_default) + ")")
            }
            itemView.findViewById<TextView>(R.id.paymentCardNumber).text =
                creditCardLastFourBuilder.toString()
            itemView.findViewById<TextView>(R.id.paymentCardTag).text =
                CalendarDialogHelper.getCardTagName(itemView.context, creditCard.cardTag)
            itemView.findViewById<TextView>(R.id.paymentCardTag).setCompoundDrawablesWithIntrinsicBounds(
                CalendarDialogHelper.getCardTagIcon(creditCard.cardTag), 0, 0, 0
            )

            // Mirrors the rule in selectedCard(), so the checked row and the returned card agree.
            if (selectedCardId == null) {
                itemView.findViewById<CheckBox>(R.id.paymentCardCheckBox).isChecked = creditCard.inUse
            } else {
                itemView.findViewById<CheckBox>(R.id.paymentCardCheckBox).isChecked =
                    selectedCardId == creditCard.cardId
            }

            // A checked box cannot be unchecked by tapping it again
            itemView.findViewById<CheckBox>(R.id.paymentCardCheckBox).setOnClickListener {
                // The CheckBox has already toggled when the click listener runs, so checked here
                // means it was just checked (a new selection) and unchecked means the user tapped
                // a box that was already checked.
                if (itemView.findViewById<CheckBox>(R.id.paymentCardCheckBox).isChecked) {
                    cardSelectHandler.onCardSelected(creditCard)
                } else {
                    itemView.findViewById<CheckBox>( R.id.paymentCardCheckBox).isChecked = true
                }
            }
        }
    }
}
