/*
 * Forwards the rental detail, null included, unchanged to the wrapped complete callback.
 */
package com.lordedex.api.impl.networking

import com.lordedex.api.impl.responses.RentalDetail

internal class GetRentalDetailsCallback(val complete: (RentalDetail?) -> Unit) : (RentalDetail?) -> Unit {
    override fun invoke(p1: RentalDetail?) {
        complete.invoke(p1)
    }
}
