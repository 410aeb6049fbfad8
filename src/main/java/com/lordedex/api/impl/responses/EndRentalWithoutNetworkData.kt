/*
 * Wraps a rental ID, an end time string and a hardware vendor as a Parcelable, so they can be
 * passed between Android components. The parcel constructor reads the fields in the same order
 * writeToParcel writes them.
 */
package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.lordedex.api.impl.enums.Vendor

data class EndRentalWithoutNetworkData(
    val rentalId: Long,
    val endDateTime: String,
    val hardwareVendor: Vendor
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<EndRentalWithoutNetworkData> {
        override fun createFromParcel(parcel: Parcel): EndRentalWithoutNetworkData {
            return EndRentalWithoutNetworkData(parcel)
        }

        override fun newArray(size: Int): Array<EndRentalWithoutNetworkData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The vendor is read back from its enum name with Vendor.valueOf, so a name that matches no
     * Vendor constant throws.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        Vendor.valueOf(parcel.readString()!!)
    )

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(rentalId)
        out.writeString(endDateTime)
        out.writeString(hardwareVendor.name)
    }

    override fun describeContents(): Int = 0

}
