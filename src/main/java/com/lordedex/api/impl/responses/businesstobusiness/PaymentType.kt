package com.lordedex.api.impl.responses.businesstobusiness

import android.os.Parcel
import android.os.Parcelable

/**
 * Different [PaymentType]s e.g. [DEFERRED] or [PAY_PER_RENTAL] the respective API supports.
 * [PAY_PER_RENTAL] is set as default if no "paymentType" is set.
 */
enum class PaymentType(
    val type: String
) : Parcelable {

    DEFERRED("DEFERRED"),

    /** Used as default. */
    PAY_PER_RENTAL("PAY_PER_RENTAL");

    companion object CREATOR : Parcelable.Creator<PaymentType> {
        override fun createFromParcel(parcel: Parcel): PaymentType {
            // Throws if the parcel holds null. writeToParcel always writes the constant's name,
            // not type.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PaymentType?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // Writes name, so renaming a constant changes what valueOf expects on read.
            writeString(name)
        }
    }
}
