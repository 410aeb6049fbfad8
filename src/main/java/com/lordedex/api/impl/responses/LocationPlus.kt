/*
 * Holds a coordinate pair with the backend's formatted address and carries it through a Parcel.
 * writeToParcel writes latitude, longitude and then the address, and createFromParcel reads them
 * in that order. Swapping either side would silently exchange latitude and longitude.
 * ActivityStation nests this type inside its own parcel.
 */
package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A position with its address as the backend formats it.
 */
data class LocationPlus(
    @Expose @SerializedName("lat") val latitude: Double,
    @Expose @SerializedName("lng") val longitude: Double,
    @Expose @SerializedName("formatted_address") val formattedAddress: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(formattedAddress)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LocationPlus> {
        override fun createFromParcel(parcel: Parcel): LocationPlus = LocationPlus(
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<LocationPlus?> = arrayOfNulls(size)
    }
}
