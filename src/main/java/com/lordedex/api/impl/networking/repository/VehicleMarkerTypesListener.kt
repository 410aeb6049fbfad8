package com.lordedex.api.impl.networking.repository

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.gson.JsonSyntaxException
import com.lordedex.api.impl.utils.GsonUtil

import timber.log.Timber

class VehicleMarkerTypesListener(private val complete: (List<Long>) -> Unit) : ValueEventListener {
    override fun onCancelled(databaseError: DatabaseError) {
    }

    /**
     * Round-trips dataSnapshot.value through Gson JSON to get a Map whose keys are listed.
     */
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val type = MarkerTypesTypeToken().type
        // Bad JSON is logged and treated as no data, so complete still runs.
        val json = try {
            GsonUtil.GSON.fromJson<Map<*, *>>(
                GsonUtil.GSON.toJson(dataSnapshot.value),
                type
            )
        } catch (e: JsonSyntaxException) {
            Timber.d(e)
            null
        }
        // The keys of the snapshot map are the vehicle ids
        val keySet = mutableListOf<Long>()
        // When parsing failed, complete receives an empty list, never null.
        if (json != null) {
            keySet.addAll(json.keys.toList() as List<Long>)
        }

        complete(keySet)
    }
}
