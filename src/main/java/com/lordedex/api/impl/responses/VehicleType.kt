/*
 * VehicleType is a vehicle-type record that Gson fills from JSON keys named in @SerializedName,
 * and it implements Parcelable so it can be passed between Android components. writeToParcel and
 * CREATOR.createFromParcel form one wire format: they must handle the same fields in the same
 * order. Enum values cross the parcel as their constant names.
 */
package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * vehicleTypeId is the only non-nullable property, and createFromParcel asserts the first string
 * is non-null with !!.
 */
data class VehicleType(
    @SerializedName("id")
    @Expose
    val vehicleTypeId: String,
    @SerializedName("detail_text")
    @Expose
    internal val details: String?,
    @SerializedName("estimated_fuel_efficiency_display")
    @Expose
    val estimatedFuelEfficiencyDisplay: String?,
    @SerializedName("estimated_fuel_range_display")
    @Expose
    internal val estimatedFuelRangeDisplay: String?,
    @SerializedName("vehicle_image_url")
    @Expose
    val imageUrlString: String?,
    @SerializedName("icon_image_url")
    @Expose
    val logoUrlString: String?,
    @SerializedName("max_passengers")
    @Expose
    val maximumNumberOfPassengers: Int?,
    @SerializedName("name")
    @Expose
    val vehicleDisplayName: String?,
    @SerializedName("transmission_type")
    @Expose
    val transmissionType: TransmissionTypeNetworkModel?,
    @SerializedName("motor_type")
    @Expose
    val motorType: MotorType?,
    @SerializedName("service_id")
    @Expose
    val serviceId: String?,
    @SerializedName("is_available")
    @Expose
    val isAvailable: Boolean?
) : Parcelable {

    enum class TransmissionTypeNetworkModel {
        @SerializedName("AUTOMATIC")
        AUTOMATIC,
        @SerializedName("MANUAL")
        MANUAL
    }

    enum class MotorType {
        @SerializedName("ELECTRIC")
        ELECTRIC,
        @SerializedName("GAS")
        GAS,
        @SerializedName("HYBRID")
        HYBRID
    }

    /**
     * Zero declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Nullable non-string values are preceded by a presence flag (0 = null, 1 = present).
    override fun writeToParcel(out: Parcel, i: Int) {
        // This write order must stay in step with the argument order in createFromParcel, or every
        // later field will be misread.
        out.writeString(vehicleTypeId)
        out.writeString(details)
        out.writeString(estimatedFuelEfficiencyDisplay)
        out.writeString(estimatedFuelRangeDisplay)
        out.writeString(imageUrlString)
        out.writeString(logoUrlString)
        if (maximumNumberOfPassengers == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(maximumNumberOfPassengers)
        }
        out.writeString(vehicleDisplayName)
        if (transmissionType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The name is written rather than the ordinal, so the parcel does not depend on where
            // the constant sits in the enum.
            out.writeString(transmissionType.name)
        }

        if (motorType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(motorType.name)
        }

        out.writeString(serviceId)

        if (isAvailable == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // A Boolean is stored as an int. For example, false is written as flag 1 then 0, and
            // it reads back as 0 != 0, which is false.
            out.writeInt(if (isAvailable) 1 else 0)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<VehicleType> = object : Parcelable.Creator<VehicleType> {
            override fun createFromParcel(source: Parcel): VehicleType {
                // Kotlin evaluates the arguments left to right, so each presence flag is read just
                // before its value. When the flag is 0, no value follows, so nothing more is read
                // for that field.
                return VehicleType(
                    source.readString()!!,
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    if (source.readInt() == 0) null else source.readInt(),
                    source.readString(),
                    if (source.readInt() == 0) null else TransmissionTypeNetworkModel.valueOf(source.readString()!!),
                    if (source.readInt() == 0) null else MotorType.valueOf(source.readString()!!),
                    source.readString(),
                    if (source.readInt() == 0) null else source.readInt() != 0
                )
            }

            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<VehicleType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
