package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A station where scheduled rentals start and end.
 */
data class Station(
    @Expose @SerializedName("id") val id: String,
    @Expose @SerializedName("name") val name: String?,
    @Expose @SerializedName("location") val location: LocationPlus?,
    @Expose @SerializedName("access_code") val accessCode: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeParcelable(location, flags)
        parcel.writeString(accessCode)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Station> {
        override fun createFromParcel(parcel: Parcel): Station = Station(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readParcelable(LocationPlus::class.java.classLoader),
            parcel.readString()!!
        )

        override fun newArray(size: Int): Array<Station?> = arrayOfNulls(size)
    }
}
