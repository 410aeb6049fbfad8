/*
 * Describes one selectable vehicle-condition size and makes it Parcelable, writing id, key and
 * name as strings and both flags as ints, which createFromParcel reads back in that order.
 */
package com.lordedex.massiv.model

import android.os.Parcel
import android.os.Parcelable

data class VehicleConditionSizeUiModel(
    val id: String,
    val i18nKey: String?,
    val name: String?,
    val isReported: Boolean,
    var isSelected: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(i18nKey)
        parcel.writeString(name)
        parcel.writeInt(if (isReported) 1 else 0)
        // The selection state is parceled as well, so a restored copy keeps isSelected instead of
        // falling back to the false default.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VehicleConditionSizeUiModel> {
        override fun createFromParcel(parcel: Parcel): VehicleConditionSizeUiModel {
            return VehicleConditionSizeUiModel(
                parcel.readString()!!, parcel.readString(), parcel.readString(), parcel.readInt() != 0, parcel.readInt()!=0
            )
        }

        override fun newArray(size: Int): Array<VehicleConditionSizeUiModel?> {
            return arrayOfNulls(size)
        }
    }
}
