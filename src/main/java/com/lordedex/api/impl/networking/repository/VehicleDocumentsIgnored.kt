/*
 * Callback that receives a list of vehicle documents and discards it.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.responses.VehicleDocument

object VehicleDocumentsIgnored : (List<VehicleDocument>) -> Unit {
    override fun invoke(it: List<VehicleDocument>) {}
}
