/*
 * Holds the optional reservation steps for a personal and a business profile, filled from JSON by
 * Gson and passed between Android components as a Parcelable. writeToParcel and createFromParcel
 * must stay in step: each field is written as a 0/1 presence flag, followed by the nested
 * ReservationSteps data only when the flag is 1.
 */
package com.lordedex.api.impl.responses.reservationcriteria

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AvailableReservationSteps(

        @SerializedName(value = "personal", alternate = ["public"])
        @Expose
        val personalProfileReservationSteps: ReservationSteps?,

        @SerializedName("business")
        @Expose
        val businessProfileReservationSteps: ReservationSteps?

) : Parcelable {

    companion object CREATOR : Parcelable.Creator<AvailableReservationSteps> {
        /**
         * Reads personal before business, matching the write order. A flag of 0 yields null and
         * skips the nested read, so nothing more is consumed for an absent field.
         */
        override fun createFromParcel(parcel: Parcel) = AvailableReservationSteps(
                parcel.readInt().takeIf { it != 0 }?.let { ReservationSteps.createFromParcel(parcel) },
                parcel.readInt().takeIf { it != 0 }?.let { ReservationSteps.createFromParcel(parcel) }
        )

        override fun newArray(size: Int) = arrayOfNulls<AvailableReservationSteps>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        personalProfileReservationSteps.also {
            out.writeInt(if (it == null) 0 else 1)
            it?.writeToParcel(out, flags)
        }
        businessProfileReservationSteps.also {
            out.writeInt(if (it == null) 0 else 1)
            it?.writeToParcel(out, flags)
        }
    }

}
