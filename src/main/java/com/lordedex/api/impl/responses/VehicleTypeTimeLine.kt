/*
 * Holds a vehicle-type timeline response that Gson fills from JSON through the @SerializedName
 * keys, and lets it travel between Android components as a Parcelable. The outer timeline holds a
 * station, a vehicle type, start and end date-time strings and a list of time blocks. Each nested
 * class writes its own fields, and the outer writeToParcel calls them in place, so one flat stream
 * holds the whole tree. createFromParcel must read fields in exactly the order they were written,
 * because the Parcel carries no field names or type markers.
 */
package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class VehicleTypeTimeLine(@Expose
                               @SerializedName("station")
                               val station: VehicleTypeTimeLineStation,
                               @Expose
                               @SerializedName("vehicle_type")
                               val vehicleType: VehicleTypeTimeLineDetails,
                               @Expose
                               @SerializedName("start_date_time")
                               val startDateTime: String,
                               @Expose
                               @SerializedName("end_date_time")
                               val endDateTime: String,
                               @Expose
                               @SerializedName("block_list")
                               val blockList: List<StartDateTime>)
    : Parcelable {

    /**
     * Station identity as two strings, taken from the "station" JSON object.
     */
    data class VehicleTypeTimeLineStation(@Expose
                                          @SerializedName("station_id")
                                          val stationId: String,
                                          @Expose
                                          @SerializedName("station_name")
                                          val stationName: String)
        : Parcelable {


        /**
         * Writes stationId first, then stationName; createFromParcel below depends on this order.
         */
        override fun writeToParcel(out: Parcel, i: Int) {

            out.writeString(this.stationId)
            out.writeString(this.stationName)

        }

        /**
         * Returns 0 because no field is a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<VehicleTypeTimeLineStation> = object : Parcelable.Creator<VehicleTypeTimeLineStation> {


                override fun createFromParcel(parcel: Parcel): VehicleTypeTimeLineStation {

                    // The first readString yields stationId and the second yields stationName,
                    // mirroring writeToParcel.
                    return VehicleTypeTimeLineStation(parcel.readString(), parcel.readString())
                }

                override fun newArray(size: Int): Array<VehicleTypeTimeLineStation?> {
                    return arrayOfNulls(size)
                }
            }
        }


    }

    /**
     * The vehicle type's numeric id and display name, taken from the "vehicle_type" JSON object.
     */
    data class VehicleTypeTimeLineDetails(@Expose
                                          @SerializedName("vehicle_type_id")
                                          val vehicleTypeId: Long,
                                          @Expose
                                          @SerializedName("vehicle_type_name")
                                          val vehicleTypeName: String)
        : Parcelable {

        override fun writeToParcel(out: Parcel, i: Int) {

            // The long comes before the string, so the reader must call readLong before
            // readString.
            out.writeLong(this.vehicleTypeId)
            out.writeString(this.vehicleTypeName)

        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<VehicleTypeTimeLineDetails> = object : Parcelable.Creator<VehicleTypeTimeLineDetails> {


                override fun createFromParcel(parcel: Parcel): VehicleTypeTimeLineDetails {

                    return VehicleTypeTimeLineDetails(parcel.readLong(), parcel.readString())
                }

                override fun newArray(size: Int): Array<VehicleTypeTimeLineDetails?> {
                    return arrayOfNulls(size)
                }
            }
        }


    }

    /**
     * One entry of block_list, a span given by start and end date-time strings.
     */
    data class StartDateTime(@Expose
                             @SerializedName("start_date_time")
                             val startDateTime: String,
                             @Expose
                             @SerializedName("end_date_time")
                             val endDateTime: String)
        : Parcelable {

        override fun writeToParcel(out: Parcel, i: Int) {

            out.writeString(this.startDateTime)
            out.writeString(this.endDateTime)

        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<StartDateTime> = object : Parcelable.Creator<StartDateTime> {


                override fun createFromParcel(parcel: Parcel): StartDateTime {

                    return StartDateTime(parcel.readString(), parcel.readString())
                }

                override fun newArray(size: Int): Array<StartDateTime?> {
                    return arrayOfNulls(size)
                }
            }
        }


    }

    /**
     * The nested objects are written by calling their writeToParcel directly rather than
     * writeParcelable, so no class name goes into the stream. The reader must rebuild them through
     * each nested CREATOR in this same position.
     */
    override fun writeToParcel(out: Parcel, i: Int) {

        this.station.writeToParcel(out, i)
        this.vehicleType.writeToParcel(out, i)
        out.writeString(this.startDateTime)
        out.writeString(this.endDateTime)
        // The count comes before the blocks so the reader knows how many to read. Two blocks give
        // the layout 2 followed by four strings (start, end, start, end).
        out.writeInt(this.blockList.size)
        blockList.forEach { it.writeToParcel(out, i) }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<VehicleTypeTimeLine> = object : Parcelable.Creator<VehicleTypeTimeLine> {


            override fun createFromParcel(parcel: Parcel): VehicleTypeTimeLine {

                // Reads station, then vehicle type, then the two strings, then the count, in the
                // order writeToParcel wrote them. Any change to one side must be matched on the
                // other.
                val station: VehicleTypeTimeLineStation = VehicleTypeTimeLineStation.CREATOR.createFromParcel(parcel)
                val vehicleType: VehicleTypeTimeLineDetails = VehicleTypeTimeLineDetails.CREATOR.createFromParcel(parcel)
                val startDandTime = parcel.readString()
                val endDateTiem = parcel.readString()

                // blockCount sets the ArrayList's starting capacity; a count of 0 leaves the loop
                // unrun and gives an empty list.
                val blockCount = parcel.readInt()
                val blockList: ArrayList<StartDateTime> = ArrayList(blockCount)


                (0 until blockCount).forEach { it ->

                    blockList.add(StartDateTime.CREATOR.createFromParcel(parcel))
                }

                return VehicleTypeTimeLine(station, vehicleType,
                        startDandTime, endDateTiem, blockList)
            }

            // Returns an array of nulls that the Parcelable framework fills when it unparcels
            // arrays of this type.
            override fun newArray(size: Int): Array<VehicleTypeTimeLine?> {
                return arrayOfNulls(size)
            }
        }
    }

}
