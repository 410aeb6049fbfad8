/*
 * Carries a time zone lookup result whose fields Gson fills from the JSON keys named in the
 * annotations, and lets it pass through a Parcel. writeToParcel and the private constructor must
 * keep the same three-string order.
 */
package com.lordedex.massiv.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TimezoneResponse(
    @SerializedName(value = "status")
    val status: String,
    @SerializedName(value = "timeZoneId")
    val timeZoneId: String?,
    @SerializedName(value = "timeZoneName")
    val timeZoneName: String
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TimezoneResponse> = object : Parcelable.Creator<TimezoneResponse> {
            override fun createFromParcel(parcel: Parcel): TimezoneResponse = TimezoneResponse(parcel)
            override fun newArray(size: Int): Array<TimezoneResponse?> = arrayOfNulls(size)
        }
    }

    /**
     * status and timeZoneName must be non-null in the parcel, or the !! throws
     * NullPointerException; only timeZoneId may come back null.
     */
    private constructor(parcel: Parcel) : this(
        status = parcel.readString()!!,
        timeZoneId = parcel.readString(),
        timeZoneName = parcel.readString()!!
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(status)
            writeString(timeZoneId)
            writeString(timeZoneName)
        }
    }
}
