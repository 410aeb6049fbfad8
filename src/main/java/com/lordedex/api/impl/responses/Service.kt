/*
 * A service that Gson builds from JSON and that is passed in parcels. The companion object is
 * itself the CREATOR, and its createFromParcel reads the eleven fields in the order writeToParcel
 * writes them. A new field must therefore go into the same place in both methods. The product
 * travels by its constant name, not by its JSON value.
 */
package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A carsharing service (an offer of vehicles within a market) as the backend describes it.
 */
data class Service(
    @Expose @SerializedName("id") val id: Long,
    @Expose @SerializedName("name") val name: String?,
    @Expose @SerializedName("product") val product: Product?,
    @Expose @SerializedName("auto_pick_rank") val autoPickRank: Int,
    @Expose @SerializedName("is_exclusive") val isExclusive: Boolean,
    @Expose @SerializedName("is_business") val isBusiness: Boolean,
    @Expose @SerializedName("on_demand_pickup_available") val isOnDemandPickupAvailable: Boolean,
    @Expose @SerializedName("scheduled_rental_requests_enabled") val isScheduledRentalRequestsEnabled: Boolean,
    @Expose @SerializedName("currency_prefix") val currencyPrefix: String?,
    @Expose @SerializedName("currency_suffix") val currencySuffix: String?,
    @Expose @SerializedName("time_zone") val timeZone: String?
) : Parcelable {

    enum class Product {
        @SerializedName("carsharing") CARSHARING,
        @SerializedName("ridesharing") RIDESHARING
    }

    /**
     * Fields are written in constructor order; createFromParcel reads them back in the same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeLong(id)
            writeString(name)
            // This writes the constant's name, for example "CARSHARING", or null when there is no
            // product. createFromParcel turns it back with Product.valueOf, so the written name
            // must match a constant exactly.
            writeString(product?.name)
            writeInt(autoPickRank)
            // Each flag is written as 1 or 0. Only a value of 1 reads back as true.
            writeInt(if (isExclusive) 1 else 0)
            writeInt(if (isBusiness) 1 else 0)
            writeInt(if (isOnDemandPickupAvailable) 1 else 0)
            writeInt(if (isScheduledRentalRequestsEnabled) 1 else 0)
            writeString(currencyPrefix)
            writeString(currencySuffix)
            writeString(timeZone)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Because the companion object is named CREATOR, the class gets the static CREATOR field that
     * Parcelable needs.
     */
    companion object CREATOR : Parcelable.Creator<Service> {
        override fun createFromParcel(parcel: Parcel): Service = Service(
            parcel.readLong(),
            parcel.readString(),
            parcel.readString()?.let { Product.valueOf(it) },
            parcel.readInt(),
            parcel.readInt() == 1,
            parcel.readInt() == 1,
            parcel.readInt() == 1,
            parcel.readInt() == 1,
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        /**
         * Used when a typed array of services is unparceled; every slot starts out null.
         */
        override fun newArray(size: Int): Array<Service?> = arrayOfNulls(size)
    }
}
