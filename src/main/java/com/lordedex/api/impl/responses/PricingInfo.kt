/*
 * Wraps an optional Pricing object so Gson can fill it from a "pricing" JSON field and Android can
 * pass it through a Parcel. The parcel holds a 0/1 presence flag, followed by the nested Pricing
 * data only when the flag is 1, and CREATOR reads it back in that same order.
 */
package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * POJO class to hold Pricing information
 */
data class PricingInfo (@Expose @SerializedName("pricing") val pricing: Pricing? = null) : Parcelable {

    /**
     * Declared in the body, so it is not part of the data class's equals, hashCode or copy, and it
     * is never parcelled; an instance rebuilt from a Parcel starts at PERSONAL.
     */
    internal var mode = Customer.ProfileMode.PERSONAL

    override fun writeToParcel(out: Parcel, flags: Int) {
        if (pricing == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            pricing.writeToParcel(out, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PricingInfo> = object : Parcelable.Creator<PricingInfo> {

            override fun createFromParcel(parcel: Parcel): PricingInfo {
                return PricingInfo(if (parcel.readInt() == 0) null else Pricing.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<PricingInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
