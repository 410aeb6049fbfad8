/*
 * Models one trip activity that Gson decodes from JSON keys named in @SerializedName, and lets it
 * travel between Android components as a Parcelable. writeToParcel writes the fields in
 * constructor order, and CREATOR.createFromParcel reads them back in exactly that order, so the
 * two methods must always change together. The nested end and start locations, the start station,
 * the service id, the type, the business flag and the add-on list are each preceded by an int
 * flag: 0 means null and 1 means a value follows. Strings and dates handle null on their own.
 */
package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.impl.responses.addon.AddOn
import com.lordedex.api.interfaces.models.ActivityResource.ActivityType
import java.util.Date

data class TripActivity(@Expose val id: Long,
                        @Expose @SerializedName("driver_image_uri") internal val driverImageUrlString: String? = null,
                        @Expose @SerializedName("driver_name") internal val driverName: String? = null,
                        @Expose @SerializedName("end_location") internal val endLocation: LocationPlus? = null,
                        @Expose @SerializedName("end_date_time") val endsOnDate: Date? = null,
                        @Expose @SerializedName("resource_id") internal val resourceId: Long = 0,
                        @Expose @SerializedName("service_name") internal val serviceName: String? = null,
                        @Expose @SerializedName("service_id") val serviceId:Long? = null,
                        @Expose @SerializedName("start_location") val startLocation: LocationPlus? = null,
                        @Expose @SerializedName("start_date_time") val startsOnDate: Date? = null,
                        @Expose @SerializedName("type") internal val type: ActivityType? = null,
                        @Expose @SerializedName("vehicle_image_uri") val vehicleImageUrlString: String? = null,
                        @Expose @SerializedName("vehicle_name") val vehicleName: String? = null,
                        @Expose @SerializedName("vehicle_license_plate") val vehicleLicensePlate: String? = null,
                        @Expose @SerializedName("start_station") val startStation: ActivityStation? = null,
                        @Expose @SerializedName("is_business") val isBusiness: Boolean?,
                        @Expose @SerializedName("addons") val addons: List<AddOn>?): Parcelable {

    // Uses the start station's location only when startLocation is null or has no
    // formattedAddress. Yields null when neither source has an address.
    val formattedStartAddress: String? get() =  this.startLocation?.formattedAddress ?: this.startStation?.location?.formattedAddress


    // No file descriptors are written, so the content mask is 0.
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(driverImageUrlString)
        out.writeString(driverName)
        // Presence flag: createFromParcel reads this int first and builds a LocationPlus only when
        // it is nonzero.
        if (endLocation == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            endLocation.writeToParcel(out, flags)
        }
        // The Date is written as a Serializable, which also covers null. The reader casts it back
        // with as Date?.
        out.writeSerializable(endsOnDate)
        out.writeLong(resourceId)
        out.writeString(serviceName)
        // The flag is needed because a nullable Long has no null form in writeLong; a null
        // serviceId writes only 0.
        if(serviceId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(serviceId)
        }
        if (startLocation == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            startLocation.writeToParcel(out, flags)
        }
        out.writeSerializable(startsOnDate)
        if (type == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The enum is stored by its name and rebuilt with ActivityType.valueOf. Renaming a
            // constant makes parcels written under the old name fail to read.
            out.writeString(type.name)
        }
        out.writeString(vehicleImageUrlString)
        out.writeString(vehicleName)
        out.writeString(vehicleLicensePlate)
        if (startStation == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            startStation.writeToParcel(out, flags)
        }
        // Encodes the three states with up to two ints: null writes 0; false writes 1 then 0; true
        // writes 1 then 1.
        if (isBusiness == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (isBusiness) 1 else 0)
        }

        if(addons == null) {
            out.writeInt(0)
        } else {
            // Writes the count after the flag so the reader knows how many AddOn entries follow.
            // An empty list writes 1 then 0 and reads back as an empty list, not null.
            out.writeInt(1)
            out.writeInt(this.addons!!.size)
            for(addon in this.addons) {
                addon.writeToParcel(out,flags)
            }
        }

    }

    companion object {
         @JvmField val CREATOR = object : Parcelable.Creator<TripActivity> {
            override fun createFromParcel(`in`: Parcel): TripActivity {
                var endLocation: LocationPlus? = null
                var startLocation: LocationPlus? = null
                var startStation: ActivityStation? = null
                var type: ActivityType? = null
                var addons: ArrayList<AddOn>? = null
                var isBusiness: Boolean? = null
                // Each read mirrors a write in writeToParcel step by step. A single mismatch
                // shifts every later read.
                val id = `in`.readLong()
                val driverImageUrlString = `in`.readString()
                val driverName = `in`.readString()
                if (`in`.readInt() != 0) {
                    endLocation = LocationPlus.CREATOR.createFromParcel(`in`)
                }
                val endsOnDate = `in`.readSerializable() as Date?
                val resourceId = `in`.readLong()
                val serviceName = `in`.readString()
                var serviceId:Long? = null
                if(`in`.readInt() != 0) {
                    serviceId = `in`.readLong()
                }
                if (`in`.readInt() != 0) {
                    startLocation = LocationPlus.CREATOR.createFromParcel(`in`)
                }
                val startsOnDate = `in`.readSerializable() as Date?
                if (`in`.readInt() != 0) {
                    type = ActivityType.valueOf(`in`.readString()!!)
                }
                val vehicleImageUrlString = `in`.readString()
                val vehicleName = `in`.readString()
                val vehicleLicensePlate = `in`.readString()
                if (`in`.readInt() != 0) {
                    startStation = ActivityStation.CREATOR.createFromParcel(`in`)
                }
                if (`in`.readInt() != 0) {
                    // Only reached when the presence flag was nonzero; then any nonzero int means
                    // true.
                    isBusiness = `in`.readInt() != 0
                }

                if(`in`.readInt() != 0){
                    val size = `in`.readInt()
                    addons = arrayListOf()
                    for (i in 0 until size){
                        addons.add(AddOn.CREATOR.createFromParcel(`in`))
                    }

                }



                // Arguments are positional, so they must follow the constructor's parameter order,
                // with serviceId between serviceName and startLocation.
                return TripActivity(id, driverImageUrlString, driverName, endLocation, endsOnDate, resourceId, serviceName,serviceId,
                        startLocation, startsOnDate, type, vehicleImageUrlString, vehicleName,
                        vehicleLicensePlate, startStation, isBusiness,addons)
            }

            // Called by the framework to size arrays of this type; every slot starts as null.
            override fun newArray(size: Int): Array<TripActivity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
