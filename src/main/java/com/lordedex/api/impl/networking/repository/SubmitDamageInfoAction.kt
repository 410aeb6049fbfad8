/*
 * Wraps one network request as a callable: when invoked, it sends the damage model request as the
 * customer role to the repository's microservice base URL and returns the damage reports from the
 * response.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.requests.DamageModelRequest
import com.lordedex.api.impl.responses.DamageInfo
import com.lordedex.api.impl.responses.Role

internal class SubmitDamageInfoAction(
    private val repository: VehicleRepository,
    private val damageModelRequest: DamageModelRequest,
) : () -> List<DamageInfo.Report> {
    override fun invoke(): List<DamageInfo.Report> {
        // Invoke does not cache the returned reports.
        return repository.networking.execute(
            repository.retrofitCalls.createVehicleTorreTix(
                baseUrl = repository.microServiceBaseUrl,
                role = Role.CUSTOMER,
                damageModelRequest = damageModelRequest,
            )
        )
    }
}
