/*
 * On any error, completes with the fallback number given at construction. The Error's contents are
 * never read.
 */
package com.lordedex.api.impl.networking

import com.lordedex.api.interfaces.Error

internal class SupportPhoneNumberErrorCallback(private val complete: (String?) -> Unit, private val defaultSupportNumber: String) : (Error) -> Unit {
    override fun invoke(p1: Error) {
        complete(defaultSupportNumber)
    }
}
