/*
 * Holds five boolean reservation flags, mapped from JSON keys by Gson and made Parcelable. Each
 * flag travels as one int, 1 for true and 0 for false. createFromParcel reads them back in exactly
 * the order that writeToParcel writes them.
 */
package com.lordedex.api.impl.responses.reservationcriteria

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ReservationSteps (

        @SerializedName("has_license")
        @Expose
        val hasLicense: Boolean,

        @SerializedName("has_valid_cc")
        @Expose
        val hasValidCreditCard: Boolean,

        @SerializedName("identity_verification")
        @Expose
        val identityVerificationRequired: Boolean,

        @SerializedName("mailing_address_needed")
        @Expose
        val mailingAddressRequired: Boolean,

        @SerializedName("verified")
        @Expose
        val isVerified: Boolean

) : Parcelable {

        companion object CREATOR : Parcelable.Creator<ReservationSteps> {
                /**
                 * The constructor arguments are positional, so the five reads must follow the same
                 * order as the writes below; any nonzero int counts as true.
                 */
                override fun createFromParcel(parcel: Parcel) = ReservationSteps(
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0
                )

                override fun newArray(size: Int) = arrayOfNulls<ReservationSteps>(size)
        }

        override fun describeContents() = 0

        /**
         * Adding or reordering a field needs the same change in createFromParcel, or every later
         * flag is read into the wrong property.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeInt(if (hasLicense) 1 else 0)
                out.writeInt(if (hasValidCreditCard) 1 else 0)
                out.writeInt(if (identityVerificationRequired) 1 else 0)
                out.writeInt(if (mailingAddressRequired) 1 else 0)
                out.writeInt(if (isVerified) 1 else 0)
        }
}
