/*
 * Holds one condition type within a sub-location, with flags for whether it is reported, has sizes
 * and is selected, plus an optional list of sizes, and converts it to and from an Android Parcel.
 * The parcel carries no field names, so the CREATOR must read fields in exactly the order
 * writeToParcel writes them, including the three booleans. Sizes are nested inline by calling
 * VehicleConditionSizeUiModel's writeToParcel and CREATOR. VehicleConditionSubLocationUiModel
 * embeds these records in its own parcel.
 */
package com.lordedex.massiv.model

import android.os.Parcel
import android.os.Parcelable

/**
 * isSelected is a constructor property of a data class, so toggling it changes the equals and
 * hashCode results for the same instance.
 */
data class VehicleConditionTypeUiModel(
    val id: String,
    val i18nKey: String?,
    val name: String?,
    val isReported: Boolean,
    val hasSizes: Boolean,
    var isSelected: Boolean = false,
    val vehicleConditionSizeUiModelList: List<VehicleConditionSizeUiModel>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(id)
            writeString(i18nKey)
            writeString(name)
            writeInt(if (isReported) 1 else 0)
            writeInt(if (hasSizes) 1 else 0)
            // isSelected defaults to false but is still written, so a restored copy keeps the
            // selection.
            writeInt(if (isSelected) 1 else 0)
            // A leading 0 marks a null list, 1 a present one followed by its size and items
            val sizes = vehicleConditionSizeUiModelList
            if (sizes == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(sizes.size)
                for (size in sizes) {
                    size.writeToParcel(this, flags)
                }
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VehicleConditionTypeUiModel> =
            object : Parcelable.Creator<VehicleConditionTypeUiModel> {
                override fun createFromParcel(parcel: Parcel): VehicleConditionTypeUiModel {
                    val id = parcel.readString()!!
                    val i18nKey = parcel.readString()
                    val name = parcel.readString()
                    val isReported = parcel.readInt() != 0
                    // hasSizes is read before isSelected to mirror the write order. Swapping the
                    // two reads would silently exchange their values.
                    val hasSizes = parcel.readInt() != 0
                    val isSelected = parcel.readInt() != 0
                    val sizes: ArrayList<VehicleConditionSizeUiModel>?
                    if (parcel.readInt() == 0) {
                        sizes = null
                    } else {
                        val count = parcel.readInt()
                        sizes = ArrayList(count)
                        var index = 0
                        while (index != count) {
                            sizes.add(VehicleConditionSizeUiModel.CREATOR.createFromParcel(parcel))
                            index++
                        }
                    }
                    return VehicleConditionTypeUiModel(id, i18nKey, name, isReported, hasSizes, isSelected, sizes)
                }

                override fun newArray(size: Int): Array<VehicleConditionTypeUiModel?> = arrayOfNulls(size)
            }
    }
}
