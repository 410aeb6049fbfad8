/*
 * A row view that inflates its layout into itself at construction. bind fills three text views
 * from a Credit, looking each one up again on every call.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.config.DateFormatter
import com.lordedex.api.impl.responses.Credit
import com.toyotaconnected.share.R

/** One row of the credit list: the credit's amount, what granted it and when it expires. */
class CreditBalanceItemViewHolder(context: Context) : LinearLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.credit_balance_item, this, true)
    }

    fun bind(credit: Credit) {
        findViewById<TextView>(R.id.credit_amount).text = credit.amountString
        findViewById<TextView>(R.id.credit_description).text = credit.description
        findViewById<TextView>(R.id.credit_expiry).text =
            context.getString(R.string.credit_expires, DateFormatter.formatDate(credit.expiresAt, false))
    }
}
