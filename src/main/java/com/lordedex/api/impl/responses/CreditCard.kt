/*
 * Describes one payment card of the customer, as Gson reads it and as a Parcel carries it. In JSON
 * the card tag uses CardTag's lowercase serialized values, while the parcel stores the enum
 * constant's name instead. writeToParcel and createFromParcel use the same field order, with the
 * two flags stored as ints.
 */
package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A payment card of the customer; inUse marks the default card.
 */
data class CreditCard(
    @Expose @SerializedName("id") val cardId: String,
    @Expose @SerializedName("card_type") val cardType: String?,
    @Expose @SerializedName("last_four_digits") val lastFourDigits: String?,
    @Expose @SerializedName("in_use") val inUse: Boolean,
    @Expose @SerializedName("is_membership") val isMembership: Boolean,
    @Expose @SerializedName("card_tag") val cardTag: CardTag?
) : Parcelable {

    /** Whether a card pays personal or business rentals. */
    enum class CardTag {
        /**
         * JSON uses "personal" and "business". The parcel uses PERSONAL and BUSINESS, which are
         * read back with valueOf.
         */
        @SerializedName("personal") PERSONAL,
        @SerializedName("business") BUSINESS
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cardId)
        parcel.writeString(cardType)
        parcel.writeString(lastFourDigits)
        // inUse and isMembership are written as 1 or 0. Reading treats any non-zero int as true.
        parcel.writeInt(if (inUse) 1 else 0)
        parcel.writeInt(if (isMembership) 1 else 0)
        // A null tag writes a null string, which reads back as null. A non-null string that names
        // no constant would make valueOf throw.
        parcel.writeString(cardTag?.name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CreditCard> {
        /**
         * cardId is non-null, so its readString is asserted with !!, which throws if the parcel
         * holds null in that slot.
         */
        override fun createFromParcel(parcel: Parcel): CreditCard = CreditCard(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readString()?.let { CardTag.valueOf(it) }
        )

        override fun newArray(size: Int): Array<CreditCard?> = arrayOfNulls(size)
    }
}
