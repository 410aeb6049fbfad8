/*
 * Carries the details of one vehicle type for a service, including an optional Price, and flattens
 * them into an Android Parcel and back. writeToParcel and the private creator share one field
 * order. Each nullable Int or Boolean is preceded by a 0/1 presence flag.
 */
package com.lordedex.massiv.model

import android.os.Parcel
import android.os.Parcelable

import com.lordedex.api.impl.responses.Price

/**
 * As a data class, equality and hashCode cover all nine constructor properties. Changing price or
 * isAvailable after the object is placed in a hash set or map therefore changes its hash.
 */
data class VehicleTypeDetail(
	val imageUrlString: String?,
	val vehicleDisplayName: String?,
	val serviceId: String,
	val vehicleTypeId: String,
	val maximumNumberOfPassengers: Int?,
	val estimatedFuelRangeDisplay: String?,
	var price: Price? = null,
	val isAddonsAvailable: Boolean? = null,
	var isAvailable: Boolean? = null
) : Parcelable {

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeString(imageUrlString)
		out.writeString(vehicleDisplayName)
		out.writeString(serviceId)
		out.writeString(vehicleTypeId)
		if (maximumNumberOfPassengers == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			out.writeInt(maximumNumberOfPassengers)
		}
		out.writeString(estimatedFuelRangeDisplay)
		out.writeParcelable(price, flags)
		if (isAddonsAvailable == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			out.writeInt(if (isAddonsAvailable) 1 else 0)
		}
		if (isAvailable == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			// The == true comparison is needed because isAvailable is a var, which Kotlin cannot
			// smart-cast from Boolean? to Boolean.
			out.writeInt(if (isAvailable == true) 1 else 0)
		}
	}

	companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<VehicleTypeDetail> = VehicleTypeDetailCreator()
	}

	private class VehicleTypeDetailCreator : Parcelable.Creator<VehicleTypeDetail> {
		override fun createFromParcel(inp: Parcel): VehicleTypeDetail {
			return VehicleTypeDetail(
				inp.readString(),
				inp.readString(),
				inp.readString()!!,
				inp.readString()!!,
				if (inp.readInt() != 0) inp.readInt() else null,
				inp.readString(),
				inp.readParcelable(VehicleTypeDetail::class.java.classLoader),
				if (inp.readInt() != 0) inp.readInt() != 0 else null,
				if (inp.readInt() != 0) inp.readInt() != 0 else null
			)
		}

		override fun newArray(size: Int): Array<VehicleTypeDetail?> {
			return arrayOfNulls(size)
		}
	}
}
