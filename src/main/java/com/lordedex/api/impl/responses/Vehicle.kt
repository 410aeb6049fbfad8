/*
 * Holds one vehicle as parsed from JSON through the Gson field annotations, and lets it travel
 * between Android components as a Parcelable. JSON keys map onto the constructor properties.
 * getLatlng turns gpsPosition into a LatLng on first use and keeps it in latlngJsonField.
 * hasServiceType checks the services list against a caller's service ids. writeToParcel and
 * CREATOR.createFromParcel must handle the same properties in the same order, and GpsPosition
 * follows the same rule for its own fields.
 */
package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.impl.enums.ParkedLocationFeedback
import com.lordedex.api.impl.enums.Vendor
import com.lordedex.api.impl.responses.fuelcard.FuelCard

/**
 * writeToParcel writes every constructor property, so the cached location is carried in the
 * parcel too.
 */
data class Vehicle(
        @Expose
        val id: Long,

        @Expose
        @SerializedName("vehicle_pic_absolute_url")
        val vehiclePicAbsoluteUrl: String?,

        @Expose
        @SerializedName("vehicle_pic")
        val vehiclePic: String?,

        @Expose
        @SerializedName("vin_number")
        val vin: String?,

        @Expose
        @SerializedName("lat")
        val lat: Double?,

        @Expose
        @SerializedName("lng")
        val lng: Double?,

        @Expose
        @SerializedName("vehicle_type_id")
        val vehicleTypeId: String?,

        @Expose
        @SerializedName("license_plate_number")
        val licensePlateNumber: String?,

        @Expose
        @SerializedName("fuel_percentage")
        val fuelPercentage: Double?,

        @Expose
        @SerializedName("door")
        val door: Door?,

        @Expose
        @SerializedName("gpsposition")
        var gpsPosition: GpsPosition?,

        @Expose
        @SerializedName("remaining_mileage")
        val remainingMileage: Double? = 0.0,

        @Expose
        @SerializedName("remaining_range_in_meters")
        val remainingRangeMeters: Double?,

        @Expose
        @SerializedName("vehicle_make")
        internal val vehicleDisplayName: String?,

        @Expose
        @SerializedName("reservation_status")
        internal val vehicleStatus: String?,

        @Expose
        @SerializedName("battery_level")
        internal val batteryLevel: Double?,

        @Expose
        @SerializedName("services")
        internal var services: MutableList<Service>? = ArrayList(),

        @Expose
        @SerializedName("motor_type")
        internal val motorType: String?,

        @Expose
        @SerializedName("is_available")
        private val available: Boolean,

        @Expose
        @SerializedName("location_feedback_on_park")
        internal val parkedLocation: ParkedLocationFeedback?,

        // car sharing hardware vendor
        @Expose
        @SerializedName("carsharing_hardware_vendor")
        val hardwareVendor: Vendor?,

        /**
         * Location of the car; filled from gpsPosition when not set
         */
        private var latlngJsonField: LatLng?,

        @Expose
        @SerializedName("marker_type")
        val vehicleMarker: VehicleMarkerUrl?,

        @Expose
        @SerializedName("multipurpose_pin")
        val multipurposePin: String?,

        @Expose
        @SerializedName("vehicle_name")
        val vehicleName: String?,

        @Expose
        @SerializedName("fuel_cards")
        val fuelCards: MutableList<FuelCard>?

) : Parcelable {

    // Read-only public view of the internal parkedLocation property.
    val vehicleFeedbackLocation: ParkedLocationFeedback? get() = parkedLocation

    // Declared nullable, but it passes on the non-null available flag, so it never returns null.
    fun isAvailable(): Boolean? = available

    // Checks the services matching the user's service ids for the requested type
    fun hasServiceType(userServiceIds: List<Long>, serviceType: ServiceType): Boolean {
        val hasType = services?.let { serviceList ->
            val servicesFiltered = serviceList.filter { userServiceIds.contains(it.id) }
            // Example: with user ids [1, 2] and services {1 business, 3 personal}, only service 1
            // is kept, so PERSONAL gives false and BUSINESS gives true.
            val hasPersonal = servicesFiltered.any { it.isBusiness.not() }
            val hasBusiness = servicesFiltered.any { it.isBusiness }
            when (serviceType) {
                // return@let leaves only the lambda and becomes hasType; it does not return from
                // hasServiceType.
                ServiceType.PERSONAL -> return@let hasPersonal
                ServiceType.BUSINESS -> return@let hasBusiness
                // ANY is true whenever services is non-null, even if it is empty or none of the
                // user's ids match.
                ServiceType.ANY -> return@let true
            }
        }
        return hasType ?: false
    }

    // The three filters that hasServiceType accepts.
    enum class ServiceType {
        PERSONAL,
        BUSINESS,
        ANY
    }


    // Compares the type id strings with ==, so a null on either side gives a match only if both
    // are null.
    fun isOf(vehicleType: VehicleType) = this.vehicleTypeId == vehicleType.vehicleTypeId

    // ~~~~ Setters & Getters

    fun getLatlng(): LatLng {
        // Once cached, later changes to the mutable gpsPosition no longer change the result.
        return latlngJsonField ?: run {
            // When nothing is cached, gpsPosition and both of its coordinates must be non-null, or
            // the !! operators throw a NullPointerException.
            val latlng = LatLng(this.gpsPosition!!.latitude!!, this.gpsPosition!!.longitude!!)
            latlngJsonField = latlng
            latlng
        }

    }


    // Nested position that createFromParcel reads back in the same order: latitude, location,
    // longitude.
    data class GpsPosition(
            @Expose
            @SerializedName("lat")
            val latitude: Double?,

            @Expose
            @SerializedName("location")
            val location: LocationPlus?,

            @Expose
            @SerializedName("lng")
            val longitude: Double?
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeValue is used so that a null Double survives the round trip.
            parcel.writeValue(latitude)
            parcel.writeParcelable(location, flags)
            parcel.writeValue(longitude)
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<GpsPosition> {
            /**
             * readValue returns a boxed Double or null, so the cast keeps the latitude and
             * longitude nullable.
             */
            override fun createFromParcel(parcel: Parcel): GpsPosition = GpsPosition(
                    parcel.readValue(Double::class.java.classLoader) as Double?,
                    parcel.readParcelable(LocationPlus::class.java.classLoader),
                    parcel.readValue(Double::class.java.classLoader) as Double?
            )

            /**
             * Fills arrays of the requested size with nulls, as Parcelable.Creator expects.
             */
            override fun newArray(size: Int): Array<GpsPosition?> = arrayOfNulls(size)
        }
    }

    /**
     * Properties are written in constructor order; nullable numbers and objects through
     * writeValue/writeParcelable, enums by name, and the cached location as two doubles behind a
     * 0/1 flag.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each write here must match the argument in the same position in createFromParcel; moving
        // one line shifts every later read.
        parcel.writeLong(id)
        parcel.writeString(vehiclePicAbsoluteUrl)
        parcel.writeString(vehiclePic)
        parcel.writeString(vin)
        parcel.writeValue(lat)
        parcel.writeValue(lng)
        parcel.writeString(vehicleTypeId)
        parcel.writeString(licensePlateNumber)
        parcel.writeValue(fuelPercentage)
        parcel.writeParcelable(door, flags)
        parcel.writeParcelable(gpsPosition, flags)
        parcel.writeValue(remainingMileage)
        parcel.writeValue(remainingRangeMeters)
        parcel.writeString(vehicleDisplayName)
        parcel.writeString(vehicleStatus)
        parcel.writeValue(batteryLevel)
        // Parcel.writeValue writes a list element by element, so every Service must be a type that
        // writeValue supports, or the write throws.
        parcel.writeValue(services)
        parcel.writeString(motorType)
        // The boolean is stored as 1 or 0 and read back as readInt() == 1.
        parcel.writeInt(if (available) 1 else 0)
        // A null enum is written as a null string and reads back as null; a name that valueOf does
        // not know throws on read.
        parcel.writeString(parkedLocation?.name)
        parcel.writeString(hardwareVendor?.name)
        val cachedLatLng = latlngJsonField
        // Example: LatLng(52.1, 4.3) writes 1, 52.1, 4.3, while null writes only 0, and the reader
        // takes the two doubles only after seeing 1.
        if (cachedLatLng == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(cachedLatLng.latitude)
            parcel.writeDouble(cachedLatLng.longitude)
        }
        parcel.writeParcelable(vehicleMarker, flags)
        parcel.writeString(multipurposePin)
        parcel.writeString(vehicleName)
        // FuelCard elements face the same writeValue type limits as services.
        parcel.writeValue(fuelCards)
    }

    override fun describeContents(): Int = 0

    // Because the companion is named CREATOR, it becomes the static CREATOR field that Parcelable
    // unmarshalling looks up.
    companion object CREATOR : Parcelable.Creator<Vehicle> {
        /**
         * Casting readValue results to MutableList cannot be checked at run time, which is why
         * this warning is suppressed.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): Vehicle {
            // One class loader is shared by every readValue and readParcelable call below.
            val loader = Vehicle::class.java.classLoader
            // Arguments are positional, so the remainingMileage default of 0.0 is never used and a
            // null from the parcel stays null.
            return Vehicle(
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(loader) as Double?,
                    parcel.readValue(loader) as Double?,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(loader) as Double?,
                    parcel.readParcelable(loader),
                    parcel.readParcelable(loader),
                    parcel.readValue(loader) as Double?,
                    parcel.readValue(loader) as Double?,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(loader) as Double?,
                    parcel.readValue(loader) as MutableList<Service>?,
                    parcel.readString(),
                    parcel.readInt() == 1,
                    parcel.readString()?.let { ParkedLocationFeedback.valueOf(it) },
                    parcel.readString()?.let { Vendor.valueOf(it) },
                    if (parcel.readInt() == 1) LatLng(parcel.readDouble(), parcel.readDouble()) else null,
                    parcel.readParcelable(loader),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(loader) as MutableList<FuelCard>?
            )
        }

        /**
         * Used by Parcel when it reads arrays of vehicles.
         */
        override fun newArray(size: Int): Array<Vehicle?> = arrayOfNulls(size)
    }
}
