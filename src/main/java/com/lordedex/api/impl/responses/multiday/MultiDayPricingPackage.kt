/*
 * A multi-day package that Gson builds from JSON and that is parceled as a double followed by a
 * nullable string. The companion CREATOR reads them back in that order.
 */
package com.lordedex.api.impl.responses.multiday

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A multi-day package of a vehicle: how many days, at what price.
 */
data class MultiDayPricingPackage(
    @Expose @SerializedName("days") val days: Double,
    @Expose @SerializedName("price_display") val priceDisplay: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Because days is a Double, a value such as 1.5 passes through the parcel unchanged.
        parcel.writeDouble(days)
        parcel.writeString(priceDisplay)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MultiDayPricingPackage> {
        override fun createFromParcel(parcel: Parcel): MultiDayPricingPackage =
            MultiDayPricingPackage(parcel.readDouble(), parcel.readString())

        override fun newArray(size: Int): Array<MultiDayPricingPackage?> = arrayOfNulls(size)
    }
}
