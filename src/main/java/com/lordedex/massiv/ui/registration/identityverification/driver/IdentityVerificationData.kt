/*
 * Holds the optional personal fields gathered during driver identity verification and carries them
 * through a Parcel between Android components. writeToParcel writes nine values in a fixed order,
 * adding int markers for the enum and the Boolean, and the private constructor reads them back in
 * that same order. equals and hashCode cover every field, while toString prints only three.
 */
package com.lordedex.massiv.ui.registration.identityverification.driver

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

class IdentityVerificationData(
    val firstName: String? = null,
    val lastName: String? = null,
    val idNumber: String? = null,
    val expiryDate: Date? = null,
    val dateOfBirth: Date? = null,
    val subdivision: String? = null,
    val issuingCountry: String? = null,
    val extractionMethod: ExtractionMethod? = ExtractionMethod.NONE,
    val isDataFromJumio: Boolean = false
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdentityVerificationData> =
            object : Parcelable.Creator<IdentityVerificationData> {
                override fun createFromParcel(parcel: Parcel): IdentityVerificationData =
                    IdentityVerificationData(parcel)

                override fun newArray(size: Int): Array<IdentityVerificationData?> = arrayOfNulls(size)
            }
    }

    /**
     * The reads must mirror writeToParcel exactly; a field added on one side only, or at a
     * different position, shifts every later read.
     */
    private constructor(parcel: Parcel) : this(
        firstName = parcel.readString(),
        lastName = parcel.readString(),
        idNumber = parcel.readString(),
        expiryDate = parcel.readSerializable() as Date?,
        dateOfBirth = parcel.readSerializable() as Date?,
        subdivision = parcel.readString(),
        issuingCountry = parcel.readString(),
        extractionMethod = if (parcel.readInt() == 0) null else ExtractionMethod.valueOf(parcel.readString()!!),
        isDataFromJumio = when (parcel.readInt()) {
            0 -> false
            else -> true
        }
    )

    /**
     * A default instance prints "null null null".
     */
    override fun toString(): String = "$firstName $dateOfBirth $idNumber"

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IdentityVerificationData) return false
        if (firstName != other.firstName) return false
        if (lastName != other.lastName) return false
        if (idNumber != other.idNumber) return false
        if (expiryDate != other.expiryDate) return false
        if (dateOfBirth != other.dateOfBirth) return false
        if (subdivision != other.subdivision) return false
        if (issuingCountry != other.issuingCountry) return false
        if (extractionMethod != other.extractionMethod) return false
        if (isDataFromJumio != other.isDataFromJumio) return false

        return true
    }

    /**
     * Folds the same fields that equals compares, multiplying by 31 at each step, so equal objects
     * hash equally; a null field counts as 0. With every field null and the flag true, the result
     * is 1.
     */
    override fun hashCode(): Int {
        var result = firstName?.hashCode() ?: 0
        result = 31 * result + (lastName?.hashCode() ?: 0)
        result = 31 * result + (idNumber?.hashCode() ?: 0)
        result = 31 * result + (expiryDate?.hashCode() ?: 0)
        result = 31 * result + (dateOfBirth?.hashCode() ?: 0)
        result = 31 * result + (subdivision?.hashCode() ?: 0)
        result = 31 * result + (issuingCountry?.hashCode() ?: 0)
        result = 31 * result + (extractionMethod?.hashCode() ?: 0)
        result = 31 * result + (if (isDataFromJumio) 1 else 0)
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(firstName)
            writeString(lastName)
            writeString(idNumber)
            writeSerializable(expiryDate)
            writeSerializable(dateOfBirth)
            writeString(subdivision)
            writeString(issuingCountry)
            // A null enum is stored as 0 alone; otherwise 1 is written and then the constant's
            // name, which the constructor reads back with valueOf.
            when (extractionMethod) {
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    writeString(extractionMethod.name)
                }
            }
            // Stored as 0 or 1; when read back, any non-zero int becomes true.
            when (isDataFromJumio) {
                false -> writeInt(0)
                true -> writeInt(1)
            }
        }
    }
}
