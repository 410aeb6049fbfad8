package com.lordedex.massiv.bean

import com.lordedex.api.impl.responses.CreditCard
import java.io.Serializable

/** What the card form collected: the card, its owner and billing address, its tag and whether it becomes the default card. */
class CreditCardInput(
    val cardNumber: String,
    val owner: CreditCardOwner,
    val expirationDate: String,
    val cvv: String,
    val billingAddress: CreditCardAddress,
    val cardTag: CreditCard.CardTag,
    val isDefault: Boolean
) : Serializable
