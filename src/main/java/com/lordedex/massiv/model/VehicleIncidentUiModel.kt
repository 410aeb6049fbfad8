/*
 * Holds one recorded incident and converts it to and from an Android Parcel. It flattens the
 * location, sub-location, condition type and size it refers to into ids, i18n keys and names, plus
 * a description and an isFromDb flag. createFromParcel reads the values by position straight into
 * the constructor, so its argument order must match both the write order and the constructor's
 * parameter order.
 */
package com.lordedex.massiv.model

import android.os.Parcel
import android.os.Parcelable

data class VehicleIncidentUiModel(
    val id: Long = System.currentTimeMillis(),
    val conditionTypeId: String?,
    val locationId: String?,
    val locationI18nKey: String?,
    val locationName: String?,
    val conditionTypeI18nKey: String?,
    val conditionTypeName: String?,
    val description: String?,
    val subLocationId: String?,
    val subLocationI18nKey: String?,
    val subLocationName: String?,
    val sizeI18nKey: String?,
    val sizeId: String?,
    val sizeName: String?,
    var isFromDb: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // id is written first, and the reader passes it explicitly, so a restored incident
            // keeps its id instead of taking a new timestamp.
            writeLong(id)
            writeString(conditionTypeId)
            writeString(locationId)
            writeString(locationI18nKey)
            writeString(locationName)
            writeString(conditionTypeI18nKey)
            writeString(conditionTypeName)
            writeString(description)
            writeString(subLocationId)
            writeString(subLocationI18nKey)
            writeString(subLocationName)
            writeString(sizeI18nKey)
            writeString(sizeId)
            writeString(sizeName)
            writeInt(if (isFromDb) 1 else 0)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VehicleIncidentUiModel> =
            object : Parcelable.Creator<VehicleIncidentUiModel> {
                override fun createFromParcel(parcel: Parcel): VehicleIncidentUiModel =
                    VehicleIncidentUiModel(
                        parcel.readLong(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt() != 0
                    )

                override fun newArray(size: Int): Array<VehicleIncidentUiModel?> = arrayOfNulls(size)
            }
    }
}
