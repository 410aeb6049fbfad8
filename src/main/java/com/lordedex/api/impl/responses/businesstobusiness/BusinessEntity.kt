package com.lordedex.api.impl.responses.businesstobusiness

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Class holding information about an organization/company linked with the backend.
 */
data class BusinessEntity(
    /** Human readable legal name of the organization. */
    @Expose
    @SerializedName("legal_name")
    val name: String?,

    @Expose
    @SerializedName("payment_type")
    private val paymentTypeString: String?,
    @Expose
    @SerializedName("brand_logo")
    val logoURL: String?
) : Parcelable {

    val paymentType: PaymentType
        get() {
            // The string must match a constant name exactly, case included. Any other string,
            // or a null value, falls back to PAY_PER_RENTAL.
            return PaymentType.values().firstOrNull { it.name == paymentTypeString } ?: PaymentType.PAY_PER_RENTAL
        }

    /**
     * The write order must match the read order in createFromParcel, because Parcel fields are
     * positional: name, payment type, logo.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(name)
            writeString(paymentTypeString)
            writeString(logoURL)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BusinessEntity> {
        override fun createFromParcel(parcel: Parcel): BusinessEntity {
            return BusinessEntity(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<BusinessEntity?> {
            return arrayOfNulls(size)
        }
    }
}
