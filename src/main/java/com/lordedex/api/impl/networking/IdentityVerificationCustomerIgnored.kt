/*
 * Accepts a Customer result, possibly null, and ignores it entirely.
 */
package com.lordedex.api.impl.networking

import com.lordedex.api.impl.responses.Customer

internal object IdentityVerificationCustomerIgnored : (Customer?) -> Unit {
    override fun invoke(p1: Customer?) {
        // no-op
    }
}
