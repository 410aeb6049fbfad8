/*
 * Reports a rental's booked flag, counting a missing rental as false.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.responses.Rental

internal val isRentalBookedDefault: (Rental?) -> Boolean = { it?.isBooked ?: false }
