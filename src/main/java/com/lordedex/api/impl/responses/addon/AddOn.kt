/*
 * An add-on that Gson builds from JSON and that is passed in parcels. writeToParcel and the
 * companion CREATOR move the seven fields in constructor order. The charge type travels as its
 * constant name and the price as a nested Parcelable, so both methods must change together when a
 * field is added or reordered.
 */
package com.lordedex.api.impl.responses.addon

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.impl.responses.Price

/**
 * An add-on (e.g. insurance) that can be booked with a scheduled rental.
 */
data class AddOn(
    @Expose @SerializedName("id") val id: Long,
    @Expose @SerializedName("display_name") val displayName: String?,
    @Expose @SerializedName("rate_display") val rateDisplay: String?,
    @Expose @SerializedName("charge_type") val chargeType: ChargeType?,
    @Expose @SerializedName("terms_condition_url") val termsConditionUrl: String?,
    @Expose @SerializedName("price") val price: Price?,
    @Expose @SerializedName("is_terms_conditions_mandatory") val isTermsConditionsMandatory: Boolean = false
) : Parcelable {

    /**
     * This is the only charge type. Gson maps the JSON value "distance" to it.
     */
    enum class ChargeType {
        @SerializedName("distance") ADDON_CHARGE_TYPE_DISTANCE
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(displayName)
        parcel.writeString(rateDisplay)
        // This writes the constant name, "ADDON_CHARGE_TYPE_DISTANCE", or null when there is no
        // charge type. createFromParcel turns it back with valueOf.
        parcel.writeString(chargeType?.name)
        parcel.writeString(termsConditionUrl)
        // The price is nested with the caller's flags and read back through the class loader of
        // Price.
        parcel.writeParcelable(price, flags)
        parcel.writeInt(if (isTermsConditionsMandatory) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AddOn> {
        override fun createFromParcel(parcel: Parcel): AddOn = AddOn(
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()?.let { ChargeType.valueOf(it) },
            parcel.readString(),
            parcel.readParcelable(Price::class.java.classLoader),
            parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<AddOn?> = arrayOfNulls(size)
    }
}
