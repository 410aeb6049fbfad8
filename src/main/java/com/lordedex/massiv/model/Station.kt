/*
 * Describes a station with its location, price estimate and vehicle types, and flattens it into a
 * Parcel for passing between Android components. writeToParcel and CREATOR.createFromParcel share
 * one field order. The nested models, the price type and the vehicle list are preceded by a 0/1
 * presence int, while nullable strings rely on writeString to carry null itself. Any field that is
 * added or moved must change on both sides the same way, or every later read is misaligned.
 */
package com.lordedex.massiv.model

import android.os.Parcel
import android.os.Parcelable

import com.lordedex.api.impl.responses.LocationPlus
import com.lordedex.api.impl.responses.Price

import base.BaseModel

data class Station @JvmOverloads constructor(
    val id: String,
    val name: String,
    val distance: String?,
    var estimateDisplay: String?,
    val location: LocationPlus,
    val descriptionURL: String?,
    val codeName: String,
    val vehicleTypeDetailUIModel: VehicleTypeDetail?,
    var estimateType: Price.PriceType? = null,
    var isAddonAvailable: Boolean = false,
    val selectedCarsharingServiceForUser: Long?,
    val vehicleTypes: List<VehicleTypeDetail>?,
    /** How to find the station; shown instead of map directions when the station has one. */
    val directionsNote: String? = null
) : BaseModel(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(distance)
        parcel.writeString(estimateDisplay)
        // Written as its own Parcelable and read back with Station's class loader so that the
        // LocationPlus class can be resolved.
        parcel.writeParcelable(location, flags)
        parcel.writeString(descriptionURL)
        parcel.writeString(codeName)
        // Nullable values are preceded by a 0/1 presence flag
        if(vehicleTypeDetailUIModel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            vehicleTypeDetailUIModel.writeToParcel(parcel, flags)
        }
        if (estimateType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Stored by constant name and restored with valueOf, so the name read back must match
            // an existing PriceType constant.
            parcel.writeString(estimateType?.name)
        }
        // The boolean has no presence flag and always takes exactly one int, 1 for true and 0 for
        // false.
        parcel.writeInt(if (isAddonAvailable) 1 else 0)
        if (selectedCarsharingServiceForUser == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(selectedCarsharingServiceForUser)
        }
        if (vehicleTypes == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size follows the presence flag so the reader knows how many element records to
            // consume; for example, two types write 1, then 2, then two element records.
            parcel.writeInt(vehicleTypes.size)
            vehicleTypes.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        // Written last and without a flag, since writeString already keeps a null value.
        parcel.writeString(directionsNote)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Station> {
        override fun createFromParcel(parcel: Parcel): Station {
            // Arguments are evaluated left to right, so their order here must match the write
            // sequence exactly.
            return Station(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readParcelable<LocationPlus>(Station::class.java.classLoader) as LocationPlus,
                parcel.readString(),
                parcel.readString()!!,
                if(parcel.readInt() == 0)
                    null
                else
                    VehicleTypeDetail.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0)
                    null
                else
                    Price.PriceType.valueOf(parcel.readString()!!),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    val list = mutableListOf<VehicleTypeDetail>()
                    // The count written after the flag decides how many nested records are
                    // consumed; a count of 0 gives an empty list, not null.
                    repeat(parcel.readInt()) {
                        list.add(VehicleTypeDetail.CREATOR.createFromParcel(parcel))
                    }
                    list
                },
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Station?> {
            return arrayOfNulls(size)
        }
    }
}
