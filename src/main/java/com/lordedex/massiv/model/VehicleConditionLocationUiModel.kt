/*
 * Describes a vehicle-condition location with its optional sub-locations and makes it Parcelable.
 * Four strings are written in order, followed by the sub-location list as a presence int, its size
 * and then each element. createFromParcel reads the same sequence, so a null list and an empty
 * list stay distinct after the round trip.
 */
package com.lordedex.massiv.model

import android.os.Parcel
import android.os.Parcelable

data class VehicleConditionLocationUiModel(
    val id: String,
    val name: String?,
    var i18nKey: String?,
    var imageUrl: String?,
    val vehicleConditionSubLocationUiModelList: List<VehicleConditionSubLocationUiModel>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(i18nKey)
        parcel.writeString(imageUrl)
        // Flag 0 marks a null list; an empty list writes 1 and then size 0, so [] is stored as 1,
        // 0.
        if (vehicleConditionSubLocationUiModelList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(vehicleConditionSubLocationUiModelList.size)
            vehicleConditionSubLocationUiModelList.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VehicleConditionLocationUiModel> {
        override fun createFromParcel(parcel: Parcel): VehicleConditionLocationUiModel {
            return VehicleConditionLocationUiModel(
                parcel.readString()!!, parcel.readString(), parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else mutableListOf<VehicleConditionSubLocationUiModel>().apply {
                    repeat(parcel.readInt()) {
                        add(VehicleConditionSubLocationUiModel.CREATOR.createFromParcel(parcel))
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<VehicleConditionLocationUiModel?> {
            return arrayOfNulls(size)
        }
    }
}
