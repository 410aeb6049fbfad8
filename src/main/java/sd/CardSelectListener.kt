package sd

import com.lordedex.api.impl.responses.CreditCard

/** Told which payment card the customer checked. */
interface CardSelectListener {
    fun onCardSelected(creditCard: CreditCard)
}
