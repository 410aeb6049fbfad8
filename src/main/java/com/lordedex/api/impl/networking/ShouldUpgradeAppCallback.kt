/*
 * Forwards each AppUpgradeRequirement unchanged to the private complete callback, adding no
 * handling of its own.
 */
package com.lordedex.api.impl.networking

import com.lordedex.api.interfaces.models.AppUpgradeRequirement

internal class ShouldUpgradeAppCallback(private val complete: (AppUpgradeRequirement) -> Unit) : (AppUpgradeRequirement) -> Unit {
    override fun invoke(p1: AppUpgradeRequirement) {
        complete.invoke(p1)
    }
}
