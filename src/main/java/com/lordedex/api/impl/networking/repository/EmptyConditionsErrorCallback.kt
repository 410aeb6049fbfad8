/*
 * Supplies a shared error callback that ignores every Error passed to it.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.interfaces.Error

internal object EmptyConditionsErrorCallback : (Error) -> Unit {
    override fun invoke(it : Error) {}
}
