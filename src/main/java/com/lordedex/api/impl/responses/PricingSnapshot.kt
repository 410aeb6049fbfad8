/*
 * Captures a pricing response as Gson fills it, and carries it through Android Parcels. It holds
 * an id, a currency, a preferred pricing type, and three optional lists of PricingItem entries:
 * payment items, package items and additional fees. writeToParcel emits the fields in a fixed
 * order, and CREATOR.createFromParcel reads them back in exactly that order, so any change to one
 * side must be mirrored in the other. Each nullable nested value is preceded by an int flag, 0 for
 * null and 1 for present. Each present list is also preceded by its size, after which every
 * element writes itself in PricingItem's own parcel format.
 */
package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * POJO class to hold Pricing information
 */
data class PricingSnapshot constructor(@Expose @SerializedName("pricing_id") val pricingId: String? = null,
                                                   @Expose @SerializedName("currency") val currency: String? = null,
                                                   @Expose @SerializedName("preferred_pricing_type") val preferredPreferredPricingType: PreferredPricingType? = null,
                                                   @Expose @SerializedName("payment_items") val pricingItems: List<PricingItem>? = null,
                                                   @Expose @SerializedName("payment_package_items") val packageItems: List<PricingItem>? = null,
                                                   @Expose @SerializedName("additional_fees") val additionalFees: List<PricingItem>? = null) : Parcelable {

    /**
     * Through the alternate name, Gson maps both "TIME_BASED_PRICING" and "DISTANCE_BASED_PRICING"
     * onto TIME_DISTANCE_BASED_PRICING. When Gson writes the constant back out as JSON, it uses
     * the primary value "TIME_BASED_PRICING".
     */
    enum class PreferredPricingType : Parcelable {

        @Expose
        @SerializedName(value = "TIME_BASED_PRICING", alternate = ["DISTANCE_BASED_PRICING"])
        TIME_DISTANCE_BASED_PRICING,
        @Expose
        @SerializedName("PACKAGE_BASED_PRICING")
        PACKAGE_BASED_PRICING;

        /**
         * The parcel carries the Kotlin constant name, such as "TIME_DISTANCE_BASED_PRICING", not
         * either JSON spelling.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(name)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<PreferredPricingType> = object : Parcelable.Creator<PreferredPricingType> {

                override fun createFromParcel(parcel: Parcel): PreferredPricingType {
                    // valueOf throws IllegalArgumentException for any string that is not an exact
                    // constant name.
                    return PreferredPricingType.valueOf(parcel.readString())
                }

                override fun newArray(size: Int): Array<PreferredPricingType?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(pricingId)
        out.writeString(currency)
        // The flag lets the reader know whether an enum name string follows, since the field can
        // be null.
        if (preferredPreferredPricingType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            preferredPreferredPricingType.writeToParcel(out, flags)
        }
        // Each list follows the same layout. A null list is a single 0. A list of two items is 1,
        // 2, then two PricingItem records. An empty list is 1, 0, which keeps empty and null
        // distinct after a round trip.
        if (pricingItems == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(pricingItems.size)
            for (pricingItem in pricingItems) {
                pricingItem.writeToParcel(out, flags)
            }
        }
        if (packageItems == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(packageItems.size)
            for (packageItem in packageItems) {
                packageItem.writeToParcel(out, flags)
            }
        }
        if (additionalFees == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(additionalFees.size)
            for (additionalFee in additionalFees) {
                additionalFee.writeToParcel(out, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PricingSnapshot> = object : Parcelable.Creator<PricingSnapshot> {

            // The reads follow the write order exactly; reading a flag or count out of place would
            // shift every later field.
            override fun createFromParcel(parcel: Parcel): PricingSnapshot {
                val pricingId = parcel.readString()
                val currency = parcel.readString()
                val preferredPreferredPricingType = if (parcel.readInt() == 0) null else PreferredPricingType.CREATOR.createFromParcel(parcel)
                var pricingItems: MutableList<PricingItem>? = null
                if (parcel.readInt() == 0) {
                    pricingItems = null
                } else {
                    pricingItems = mutableListOf()
                    // The count read here sets the loop length, so a count of 0 yields an empty
                    // list rather than null.
                    repeat(parcel.readInt()) {
                        pricingItems!!.add(PricingItem.CREATOR.createFromParcel(parcel))
                    }
                }
                var packageItems: MutableList<PricingItem>? = null
                if (parcel.readInt() == 0) {
                    packageItems = null
                } else {
                    packageItems = mutableListOf()
                    repeat(parcel.readInt()) {
                        packageItems!!.add(PricingItem.CREATOR.createFromParcel(parcel))
                    }
                }
                var additionalFees: MutableList<PricingItem>? = null
                if (parcel.readInt() == 0) {
                    additionalFees = null
                } else {
                    additionalFees = mutableListOf()
                    repeat(parcel.readInt()) {
                        additionalFees!!.add(PricingItem.CREATOR.createFromParcel(parcel))
                    }
                }
                // The mutable lists are passed as read-only List properties; arguments are
                // positional and follow the constructor order.
                return PricingSnapshot(
                        pricingId,
                        currency,
                        preferredPreferredPricingType,
                        pricingItems,
                        packageItems,
                        additionalFees
                )
            }

            override fun newArray(size: Int): Array<PricingSnapshot?> {
                return arrayOfNulls(size)
            }
        }
    }
}
