/*
 * Holds one priced entry deserialized by Gson: an amount, three optional display strings and an
 * optional drive/park type. The entry can travel across Android Parcels. writeToParcel and
 * CREATOR.createFromParcel must agree on a fixed field order: amount, the three strings, then a
 * 0/1 flag followed by the PaymentType when one is present. The nested PaymentType enum parcels
 * itself as its constant name, and its own CREATOR turns that name back into a constant.
 */
package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * POJO class to hold PricingItem information
 */
data class PricingItem constructor(@Expose @SerializedName("amount") val amount: Double = 0.0,
                                               @Expose @SerializedName("amount_display_text") val amountDisplayText: String? = null,
                                               @Expose @SerializedName("label_display_text") val labelDisplayText: String? = null,
                                               @Expose @SerializedName("short_display_text") val shortDisplayText: String? = null,
                                               @Expose @SerializedName("type") val paymentType: PaymentType? = null) : Parcelable {

    /**
     * The JSON values are lowercase ("drive", "park"), and SerializedName maps them onto the
     * uppercase constants when Gson reads them.
     */
    enum class PaymentType : Parcelable {

        @Expose
        @SerializedName("drive")
        DRIVE,
        @Expose
        @SerializedName("park")
        PARK;

        /**
         * Writes the constant name, for example "DRIVE" and not an ordinal, so reordering the
         * constants does not change what is stored in a parcel.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(name)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<PaymentType> = object : Parcelable.Creator<PaymentType> {

                override fun createFromParcel(parcel: Parcel): PaymentType {
                    // valueOf throws IllegalArgumentException when the string read is not the
                    // exact name of a constant.
                    return PaymentType.valueOf(parcel.readString())
                }

                override fun newArray(size: Int): Array<PaymentType?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(amount)
        out.writeString(amountDisplayText)
        out.writeString(labelDisplayText)
        out.writeString(shortDisplayText)
        // A 0 flag alone means the type is null; a 1 flag is followed by the enum's name string.
        if (paymentType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            paymentType.writeToParcel(out, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PricingItem> = object : Parcelable.Creator<PricingItem> {

            override fun createFromParcel(parcel: Parcel): PricingItem {
                // Arguments are evaluated left to right, so the reads consume the parcel in the
                // same order that writeToParcel wrote it.
                return PricingItem(parcel.readDouble(),
                                   parcel.readString(),
                                   parcel.readString(),
                                   parcel.readString(),
                                   if (parcel.readInt() == 0) null else PaymentType.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<PricingItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
