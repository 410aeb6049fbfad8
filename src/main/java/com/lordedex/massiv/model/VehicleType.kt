/*
 * Holds a vehicle type as an immutable value that can be compared, hashed, printed and sent
 * through an Android Parcel. Identity depends on all four fields together. writeToParcel and the
 * private creator behind CREATOR must handle the fields in exactly the same order.
 */
package com.lordedex.massiv.model

import android.os.Parcel
import android.os.Parcelable

import base.BaseModel

class VehicleType : BaseModel, Parcelable {

    constructor(vehicleTypeId: String, imageUrlString: String?, vehicleDisplayName: String?, isAvailable: Boolean?) {
        this.vehicleTypeId = vehicleTypeId
        this.imageUrlString = imageUrlString
        this.vehicleDisplayName = vehicleDisplayName
        this.isAvailable = isAvailable
    }

    val vehicleTypeId: String
    val imageUrlString: String?
    val vehicleDisplayName: String?
    val isAvailable: Boolean?

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two instances are equal only when all four fields match; nullable fields compare with ==, so
     * two nulls count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is VehicleType) {
            return false
        }
        if (this.vehicleTypeId != other.vehicleTypeId) {
            return false
        }
        if (this.imageUrlString != other.imageUrlString) {
            return false
        }
        if (this.vehicleDisplayName != other.vehicleDisplayName) {
            return false
        }
        if (this.isAvailable != other.isAvailable) {
            return false
        }
        return true
    }

    /**
     * Combines the fields with the 31 multiplier and counts a null as 0. With only vehicleTypeId
     * set, hashing to h, the result is h * 29791 (31 cubed), wrapping on Int overflow.
     */
    override fun hashCode(): Int {
        var result = this.vehicleTypeId.hashCode()
        result = result * 31 + (this.imageUrlString?.hashCode() ?: 0)
        result = result * 31 + (this.vehicleDisplayName?.hashCode() ?: 0)
        result = result * 31 + (this.isAvailable?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VehicleType(vehicleTypeId=" + this.vehicleTypeId + ", imageUrlString=" + this.imageUrlString +
            ", vehicleDisplayName=" + this.vehicleDisplayName + ", isAvailable=" + this.isAvailable + ")"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.vehicleTypeId)
        out.writeString(this.imageUrlString)
        out.writeString(this.vehicleDisplayName)
        // A 0/1 presence flag precedes the nullable value
        if (this.isAvailable == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // For isAvailable, null writes 0, true writes 1 then 1, and false writes 1 then 0.
            out.writeInt(if (this.isAvailable) 1 else 0)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<VehicleType> = VehicleTypeCreator()
    }

    private class VehicleTypeCreator : Parcelable.Creator<VehicleType> {
        override fun createFromParcel(inp: Parcel): VehicleType {
            // Kotlin evaluates arguments left to right, so the three strings and the flag are read
            // in write order. The !! throws if the first string is null, which writeToParcel never
            // writes because vehicleTypeId is non-null.
            return VehicleType(inp.readString()!!, inp.readString(), inp.readString(),
                if (inp.readInt() != 0) inp.readInt() != 0 else null)
        }

        override fun newArray(size: Int): Array<VehicleType?> {
            return arrayOfNulls(size)
        }

    }
}
