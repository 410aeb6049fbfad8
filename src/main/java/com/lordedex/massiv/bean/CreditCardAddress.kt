package com.lordedex.massiv.bean

import java.io.Serializable

/** The card's billing address as entered on the card form. */
class CreditCardAddress(val address: String?, val city: String?, val zipCode: String, val state: String?) : Serializable
