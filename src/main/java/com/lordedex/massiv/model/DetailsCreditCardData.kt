/*
 * Holds a card's type, last four digits and tag, and writes them to a Parcel as three strings that
 * CREATOR reads back in the same order.
 */
package com.lordedex.massiv.model

import android.os.Parcel
import android.os.Parcelable

data class DetailsCreditCardData (
    val cardType : String,
    val lastFourDigits : String,
    val cardTag : String
) : Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cardType)
        parcel.writeString(lastFourDigits)
        parcel.writeString(cardTag)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DetailsCreditCardData> {
        override fun createFromParcel(parcel: Parcel): DetailsCreditCardData {
            // Reads in write order; the fields are non-null Strings, so for a parcel produced by
            // writeToParcel the !! assertions hold.
            return DetailsCreditCardData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DetailsCreditCardData?> {
            return arrayOfNulls(size)
        }
    }
}
