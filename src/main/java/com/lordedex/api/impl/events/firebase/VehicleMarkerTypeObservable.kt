/*
 * Listens to one vehicle's marker type path, built by formatting the vehicle id into the path
 * template, and forwards the decoded value to update.
 */
package com.lordedex.api.impl.events.firebase

import com.lordedex.api.impl.responses.VehicleMarkerType
import com.lordedex.api.impl.utils.FirebaseUtil
import com.lordedex.api.interfaces.Error

internal class VehicleMarkerTypeObservable(
    vehicleId: Long,
    catch: (Error) -> Unit,
    update: (VehicleMarkerType?) -> Unit) :
        FirebaseObservable<VehicleMarkerType>(
                firebaseRootPath = FirebaseUtil.rootFirebasePath,
                pathSuffix = String.format(FirebaseUtil.vehicleMarkerTypesFirebasePath, vehicleId),
                tClass = VehicleMarkerType::class.java,
                catch = catch,
                update = {
                    update(it.value)
                },
                convert = { dataSnapshot, complete ->
                    complete(dataSnapshot.value?.let {
                        // Decoding goes through FirebaseUtil; a null snapshot value skips decoding
                        // and reaches update as null, unlike in SystemStatusFirebaseObservable.
                        FirebaseUtil.deserializeVehicleMarkerType(it)
                    })
                }
        )
