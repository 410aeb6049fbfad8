/*
 * Holds a whole vehicle condition report and converts it to and from an Android Parcel. It carries
 * the locations offered, when and where the user says the damage happened, whether it was during a
 * rental, a free-text description and the recorded incidents. writeToParcel and CREATOR follow one
 * fixed sequence, with locations first and incidents last. Each nested location and incident is
 * written and rebuilt by its own writeToParcel and CREATOR inside the same parcel. Because the
 * parcel is read by position, a nested type that writes one field more or fewer than it reads
 * shifts every later value here.
 */
package com.lordedex.massiv.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class VehicleConditionUiModel(
    val vehicleConditionLocationUiModelList: List<VehicleConditionLocationUiModel>,
    val userReportedDateTime: Date?,
    val userReportedLocation: String?,
    val occurredDuringRental: Boolean,
    val description: String?,
    val incidentList: List<VehicleIncidentUiModel>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // The location list is non-nullable, so it is written as a bare count and items with
            // no presence flag, unlike incidentList.
            writeInt(vehicleConditionLocationUiModelList.size)
            for (location in vehicleConditionLocationUiModelList) {
                location.writeToParcel(this, flags)
            }
            // Date is Serializable, so it goes through Java serialization. A null date is also
            // accepted and reads back as null.
            writeSerializable(userReportedDateTime)
            writeString(userReportedLocation)
            writeInt(if (occurredDuringRental) 1 else 0)
            writeString(description)
            // A leading 0 marks a null list, 1 a present one followed by its size and items
            val incidents = incidentList
            if (incidents == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(incidents.size)
                for (incident in incidents) {
                    incident.writeToParcel(this, flags)
                }
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VehicleConditionUiModel> =
            object : Parcelable.Creator<VehicleConditionUiModel> {
                override fun createFromParcel(parcel: Parcel): VehicleConditionUiModel {
                    // Three locations arrive as 3 followed by three location records, and a count
                    // of 0 yields an empty list.
                    val locationCount = parcel.readInt()
                    val locations = ArrayList<VehicleConditionLocationUiModel>(locationCount)
                    var locationIndex = 0
                    while (locationIndex != locationCount) {
                        locations.add(VehicleConditionLocationUiModel.CREATOR.createFromParcel(parcel))
                        locationIndex++
                    }
                    // The cast is to the nullable Date? so that a null written above passes
                    // through.
                    val userReportedDateTime = parcel.readSerializable() as Date?
                    val userReportedLocation = parcel.readString()
                    val occurredDuringRental = parcel.readInt() != 0
                    val description = parcel.readString()
                    val incidents: ArrayList<VehicleIncidentUiModel>?
                    if (parcel.readInt() == 0) {
                        incidents = null
                    } else {
                        val incidentCount = parcel.readInt()
                        incidents = ArrayList(incidentCount)
                        var incidentIndex = 0
                        while (incidentIndex != incidentCount) {
                            incidents.add(VehicleIncidentUiModel.CREATOR.createFromParcel(parcel))
                            incidentIndex++
                        }
                    }
                    return VehicleConditionUiModel(
                        locations,
                        userReportedDateTime,
                        userReportedLocation,
                        occurredDuringRental,
                        description,
                        incidents
                    )
                }

                override fun newArray(size: Int): Array<VehicleConditionUiModel?> = arrayOfNulls(size)
            }
    }
}
