/*
 * Holds the display fields of a vehicle type and moves them through an Android Parcel. Instances
 * are built either from an API response object or from a VehicleTypeDetail.
 */
package com.lordedex.massiv.model

import android.os.Parcel
import android.os.Parcelable

data class VehicleTypeInfo(
	val imageUrlString: String?,
	val vehicleMake: String?,
	val maximumNumberOfPassengers: Int?,
	val estimatedFuelRangeDisplay: String?
) : Parcelable {

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeString(this.imageUrlString)
		out.writeString(this.vehicleMake)
		if (maximumNumberOfPassengers == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			out.writeInt(maximumNumberOfPassengers)
		}
		out.writeString(this.estimatedFuelRangeDisplay)
	}

	companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<VehicleTypeInfo> = VehicleTypeInfoCreator()

		/**
		 * Replaces every null with an empty string or 0, so an instance built here never holds
		 * nulls. vehicleDisplayName feeds vehicleMake, and estimatedFuelEfficiencyDisplay feeds
		 * estimatedFuelRangeDisplay.
		 */
		fun fromVehicleType(vehicleType: com.lordedex.api.impl.responses.VehicleType): VehicleTypeInfo {
			return VehicleTypeInfo(
				vehicleType.imageUrlString ?: "",
				vehicleType.vehicleDisplayName ?: "",
				vehicleType.maximumNumberOfPassengers ?: 0,
				vehicleType.estimatedFuelEfficiencyDisplay ?: ""
			)
		}

		/**
		 * Copies the four fields unchanged, so nulls stay null, unlike fromVehicleType.
		 */
		fun fromVehicleTypeDetail(vehicleTypeDetailUIModel: VehicleTypeDetail): VehicleTypeInfo {
			return VehicleTypeInfo(
				vehicleTypeDetailUIModel.imageUrlString,
				vehicleTypeDetailUIModel.vehicleDisplayName,
				vehicleTypeDetailUIModel.maximumNumberOfPassengers,
				vehicleTypeDetailUIModel.estimatedFuelRangeDisplay
			)
		}
	}

	private class VehicleTypeInfoCreator : Parcelable.Creator<VehicleTypeInfo> {
		override fun createFromParcel(inp: Parcel): VehicleTypeInfo {
			// The presence flag, read first, decides whether a passenger count follows. The last
			// string is read only after that, matching the write order.
			return VehicleTypeInfo(
				inp.readString(),
				inp.readString(),
				if (inp.readInt() != 0) inp.readInt() else null, inp.readString()
			)
		}

		override fun newArray(size: Int): Array<VehicleTypeInfo?> {
			return arrayOfNulls(size)
		}
	}
}
