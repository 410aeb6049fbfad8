/*
 * Carries one fuel card, read by Gson from snake_case JSON keys, so Android can pass it between
 * components as a Parcelable. All five fields are nullable strings. writeToParcel writes them into
 * the parcel one after another, and createFromParcel rebuilds the card by reading them back in the
 * same order.
 */
package com.lordedex.api.impl.responses.fuelcard

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FuelCard(
    @Expose @SerializedName("id") val id: String?,
    @Expose @SerializedName("fuel_card_vendor_name") val fuelCardVendorName: String?,
    @Expose @SerializedName("fuel_card_pins") val fuelCardPins: String?,
    @Expose @SerializedName("vendor_image_icon") val vendorImageIcon: String?,
    @Expose @SerializedName("last_four_digits") val lastFourDigits: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in constructor order, which createFromParcel depends on. Changing the
     * order on either side silently swaps values between fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(id)
            writeString(fuelCardVendorName)
            writeString(fuelCardPins)
            writeString(vendorImageIcon)
            writeString(lastFourDigits)
        }
    }

    companion object CREATOR : Parcelable.Creator<FuelCard> {
        override fun createFromParcel(parcel: Parcel): FuelCard {
            return FuelCard(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<FuelCard?> {
            return arrayOfNulls(size)
        }
    }

}
