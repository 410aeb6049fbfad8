/*
 * Models a scheduled rental as Gson reads it from JSON and lets it be passed between Android
 * components as a Parcelable. The serialized names map JSON keys to properties, and the start and
 * end dates also accept a second, shorter key. writeToParcel and CREATOR must handle fields in
 * exactly the same order, because a Parcel holds no field names. Each nullable field is preceded
 * by an int marker (0 for null, 1 for present).
 */
package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.impl.responses.addon.AddOn
import java.util.Date

data class ScheduledRental(
        @SerializedName("id")
        @Expose
        val id: String,
        @SerializedName("cancellation_fee")
        @Expose
        val cancellationFee: Price?,
        @SerializedName("cancelled_date_time")
        @Expose
        val cancelledDateTime: String?,
        @SerializedName("customer_display_name")
        @Expose
        val customerDisplayName: String?,
        @SerializedName("hold_payment_id")
        @Expose
        val holdPaymentId: Long?,
        @SerializedName("late_return_fee_cutoff")
        @Expose
        val lateReturnFeeCutoff: String?,
        @SerializedName("status")
        @Expose
        val status: String?,
        @SerializedName("vehicle")
        @Expose
        val vehicle: Vehicle?,
        @SerializedName("rental_id")
        @Expose
        val rentalId: Long?,
        @SerializedName(value = "scheduled_end_date_time", alternate = ["end_date_time"])
        @Expose
        internal var _endsOnDate: Date,
        @SerializedName(value = "scheduled_start_date_time", alternate = ["start_date_time"])
        @Expose
        val startsOnDate: Date,
        @SerializedName("vehicle_type")
        @Expose
        val vehicleType: VehicleType,
        @SerializedName("price")
        @Expose
        val price: Price,
        @SerializedName("start_location")
        @Expose
        val startLocation: LocationPlus,
        @SerializedName("end_location")
        @Expose
        val endLocation: LocationPlus?,
        @SerializedName("start_station")
        @Expose
        val startStation: Station,
        @SerializedName("start_station_id")
        @Expose
        private val startStationIdInternal: String?,
        @SerializedName("service_id")
        @Expose
        val serviceId: Long,
        @SerializedName("addons")
        @Expose
        val addons: List<AddOn>?,
        @SerializedName("is_addons_available")
        @Expose
        val isAddonsAvailable: Boolean = false
) : Parcelable {
    // Read-only view of the mutable _endsOnDate, so it always reflects the latest value set inside
    // the module.
    val endsOnDate: Date
        get() = _endsOnDate

    // Uses the explicit start_station_id when present, otherwise the nested station's id. For
    // example, a null startStationIdInternal and a station with id "S1" give "S1".
    val startStationId: String
        get() = startStationIdInternal ?: startStation.id

    // Reads values in the order writeToParcel writes them. A field added to one side without the
    // other shifts every later read.
    companion object CREATOR : Parcelable.Creator<ScheduledRental> {
        override fun createFromParcel(parcel: Parcel): ScheduledRental {
            return ScheduledRental(
                    parcel.readString(),
                    parcel.readInt().let { readNull -> if (readNull != 0) Price.CREATOR.createFromParcel(parcel) else null },
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt().let { readNull -> if (readNull != 0) parcel.readLong() else null },
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt().let { readNull -> if (readNull != 0) Vehicle.CREATOR.createFromParcel(parcel) else null },
                    parcel.readInt().let { readNull -> if (readNull != 0) parcel.readLong() else null },
                    parcel.readSerializable() as Date,
                    parcel.readSerializable() as Date,
                    VehicleType.CREATOR.createFromParcel(parcel),
                    Price.CREATOR.createFromParcel(parcel),
                    LocationPlus.CREATOR.createFromParcel(parcel),
                    parcel.readInt().let { readNull -> if (readNull != 0) LocationPlus.CREATOR.createFromParcel(parcel) else null },
                    Station.CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readInt().let { readNull -> if (readNull == 0) null else List(parcel.readInt()) { _ -> AddOn.CREATOR.createFromParcel(parcel) } },
                    parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<ScheduledRental>(size)
    }

    override fun describeContents(): Int = 0

    // Nested objects are written inline through their own writeToParcel, without a class name, so
    // CREATOR must call the matching type's creator at the same position.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        if (cancellationFee == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            cancellationFee.writeToParcel(out, flags)
        }
        out.writeString(cancelledDateTime)
        out.writeString(customerDisplayName)
        if (holdPaymentId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(holdPaymentId)
        }
        out.writeString(lateReturnFeeCutoff)
        out.writeString(status)
        if (vehicle == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            vehicle.writeToParcel(out, flags)
        }
        if (rentalId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(rentalId)
        }
        // Dates go through Java serialization, end before start, to line up with the reads in
        // createFromParcel.
        out.writeSerializable(_endsOnDate)
        out.writeSerializable(startsOnDate)
        vehicleType.writeToParcel(out, flags)
        price.writeToParcel(out, flags)
        startLocation.writeToParcel(out, flags)
        if (endLocation == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            endLocation.writeToParcel(out, flags)
        }
        startStation.writeToParcel(out, flags)
        // Writes the raw nullable id rather than startStationId, so a missing value stays null
        // after a round trip and the fallback still applies.
        out.writeString(startStationIdInternal)
        out.writeLong(serviceId)
        if (addons == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The size comes before the items so the reader knows how many AddOns to read.
            out.writeInt(addons.size)
            addons.forEach { v -> v.writeToParcel(out, flags) }
        }
        // The Boolean is stored as 1 or 0, and any nonzero int reads back as true.
        out.writeInt(if (isAddonsAvailable) 1 else 0)
    }
}
