/*
 * A marker image entry that Gson builds from JSON and that is parceled as two nullable strings,
 * name then url. The companion CREATOR reads them back in that same order.
 */
package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The image of a vehicle marker type, for the device's screen density.
 */
data class VehicleMarkerUrl(
    @Expose @SerializedName("name") val name: String?,
    @Expose @SerializedName("url") val url: String?
) : Parcelable {

    /**
     * Either string may be null, and writeString and readString carry a null through as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(url)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<VehicleMarkerUrl> {
        override fun createFromParcel(parcel: Parcel): VehicleMarkerUrl =
            VehicleMarkerUrl(parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<VehicleMarkerUrl?> = arrayOfNulls(size)
    }
}
