/*
 * Holds one sub-location of a vehicle condition report, with its flags and optional condition
 * types, and converts it to and from an Android Parcel. writeToParcel writes the fields in a fixed
 * order, and CREATOR reads them back in that same order, so a field added or moved on one side
 * must change on the other too. Nested types are carried inline through
 * VehicleConditionTypeUiModel's writeToParcel and CREATOR.
 */
package com.lordedex.massiv.model

import android.os.Parcel
import android.os.Parcelable

/**
 * isSelected is a constructor property of a data class, so toggling it changes what equals and
 * hashCode return for this instance.
 */
data class VehicleConditionSubLocationUiModel(
    val id: String,
    val i18nKey: String?,
    val name: String?,
    val isReported: Boolean,
    var isSelected: Boolean = false,
    var vehicleConditionTypeList: List<VehicleConditionTypeUiModel>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(id)
            writeString(i18nKey)
            writeString(name)
            // Booleans are written as 1 or 0, and the reader treats any non-zero int as true.
            writeInt(if (isReported) 1 else 0)
            writeInt(if (isSelected) 1 else 0)
            // A leading 0 marks a null list, 1 a present one followed by its size and items
            val types = vehicleConditionTypeList
            if (types == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(types.size)
                for (type in types) {
                    type.writeToParcel(this, flags)
                }
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VehicleConditionSubLocationUiModel> =
            object : Parcelable.Creator<VehicleConditionSubLocationUiModel> {
                override fun createFromParcel(parcel: Parcel): VehicleConditionSubLocationUiModel {
                    // id is never written as null, so the !! only throws if the read position has
                    // drifted from the write order.
                    val id = parcel.readString()!!
                    val i18nKey = parcel.readString()
                    val name = parcel.readString()
                    val isReported = parcel.readInt() != 0
                    val isSelected = parcel.readInt() != 0
                    val types: ArrayList<VehicleConditionTypeUiModel>?
                    if (parcel.readInt() == 0) {
                        types = null
                    } else {
                        val count = parcel.readInt()
                        types = ArrayList(count)
                        var index = 0
                        // A list of 2 types arrives as 1, 2 and then two type records. An empty
                        // list arrives as 1, 0 and is rebuilt as an empty list rather than null.
                        while (index != count) {
                            types.add(VehicleConditionTypeUiModel.CREATOR.createFromParcel(parcel))
                            index++
                        }
                    }
                    return VehicleConditionSubLocationUiModel(id, i18nKey, name, isReported, isSelected, types)
                }

                override fun newArray(size: Int): Array<VehicleConditionSubLocationUiModel?> = arrayOfNulls(size)
            }
    }
}
