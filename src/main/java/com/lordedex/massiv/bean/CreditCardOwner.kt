package com.lordedex.massiv.bean

import java.io.Serializable

/** The card holder as entered on the card form. */
class CreditCardOwner(val firstName: String, val lastName: String, val phoneNumber: String) : Serializable
