package com.lordedex.massiv.bean

import com.lordedex.api.impl.responses.Vehicle

/** A vehicle the customer chose to reserve, under the pricing shown for it. */
class VehicleReservation(val vehicle: Vehicle, val pricingId: String?) {

    enum class Type { RENTAL, INSTANT_RENTAL }

    /** A plain reservation, or reserve and unlock at once. */
    var type: Type = Type.RENTAL

    /** A coupon code for the rental; none is offered on the home screen. */
    var promotion: String? = null

    /** The pricing the rental is created under, as the rental request sends it. */
    val service: String
        get() = pricingId.orEmpty()
}
