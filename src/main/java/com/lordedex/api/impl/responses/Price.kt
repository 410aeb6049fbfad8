/*
 * Holds one rental price from the backend and carries it in a Parcel. The nullable amount is
 * written with writeValue so that null survives the round trip. The type enum travels by its
 * constant name and the add-ons flag as an int. createFromParcel reads the six values back in the
 * same order, so both sides must change together.
 */
package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A price of a scheduled rental: its amount, the display texts and whether add-ons can be booked.
 */
data class Price(
    @Expose @SerializedName("amount") val amount: Double?,
    @Expose @SerializedName("amount_display") val amountDisplay: String?,
    @Expose @SerializedName("type") val type: PriceType?,
    @Expose @SerializedName("rental_estimate_without_addons_display") val rentalEstimateWithoutAddonsDisplay: String?,
    @Expose @SerializedName("addon_price_display") val addOnPriceDisplay: String?,
    @Expose @SerializedName("is_addons_available") val isAddOnsAvailable: Boolean
) : Parcelable {

    enum class PriceType {
        @SerializedName("estimate") ESTIMATE
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue tags the value with its type, so a null amount reads back as null and a
        // number reads back as a Double.
        parcel.writeValue(amount)
        parcel.writeString(amountDisplay)
        parcel.writeString(type?.name)
        parcel.writeString(rentalEstimateWithoutAddonsDisplay)
        parcel.writeString(addOnPriceDisplay)
        // true is written as 1 and false as 0, and reading accepts only 1 as true.
        parcel.writeInt(if (isAddOnsAvailable) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Price> {
        /**
         * readValue gets the Double class loader, and its result is cast to Double?. The cast
         * matches what writeValue stored for amount.
         */
        override fun createFromParcel(parcel: Parcel): Price = Price(
            parcel.readValue(Double::class.java.classLoader) as Double?,
            parcel.readString(),
            parcel.readString()?.let { PriceType.valueOf(it) },
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() == 1
        )

        override fun newArray(size: Int): Array<Price?> = arrayOfNulls(size)
    }
}
