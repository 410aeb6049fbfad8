/*
 * Ignores the incoming Customer, null included, and hands the card stored at construction to
 * complete.
 */
package com.lordedex.api.impl.networking

import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.responses.Customer

internal class AddPaymentCardComplete(val complete: (CreditCard) -> Unit, val creditCard: CreditCard): (Customer?) -> Unit {
    override fun invoke(p1: Customer?) {
        complete.invoke(creditCard)
    }
}
