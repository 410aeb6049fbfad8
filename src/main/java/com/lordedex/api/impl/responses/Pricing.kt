/*
 * Holds pricing snapshots keyed by vehicle and carries them through a Parcel. The map is written
 * as a count followed by key and snapshot pairs. A count of -1 stands for a null map, so null and
 * empty stay distinct after the round trip.
 */
package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Pricing snapshots keyed by vehicle.
 */
data class Pricing(
    @Expose @SerializedName("vehicles") val vehicles: Map<String, PricingSnapshot>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Two vehicles write 2 followed by two pairs. An empty map writes 0, and a null map writes
        // -1 with nothing after it.
        parcel.writeInt(vehicles?.size ?: -1)
        vehicles?.forEach { (key, snapshot) ->
            parcel.writeString(key)
            // Each snapshot writes itself inline with no marker, so reading must call
            // PricingSnapshot.CREATOR directly at the same point.
            snapshot.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Pricing> {
        override fun createFromParcel(parcel: Parcel): Pricing {
            val size = parcel.readInt()
            // A negative count gives back null. A LinkedHashMap keeps the entries in the order
            // they were parcelled, and each key is asserted non-null.
            val vehicles = if (size < 0) null else LinkedHashMap<String, PricingSnapshot>().apply {
                repeat(size) { put(parcel.readString()!!, PricingSnapshot.CREATOR.createFromParcel(parcel)) }
            }
            return Pricing(vehicles)
        }

        override fun newArray(size: Int): Array<Pricing?> = arrayOfNulls(size)
    }
}
