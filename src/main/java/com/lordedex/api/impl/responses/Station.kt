package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A station where scheduled rentals start and end.
 */
data class Station(
    @Expose @SerializedName("id") val id: String,
    @Expose @SerializedName("name") val name: String?,
    @Expose @SerializedName("location") val location: LocationPlus?,
    @Expose @SerializedName("access_code") val accessCode: String,
    @Expose @SerializedName("distance") val distance: String?,
    @Expose @SerializedName("description_url") val descriptionURL: String?,
    @Expose @SerializedName("code_name") val codeName: String,
    @Expose @SerializedName("selected_carsharing_service") val selectedCarsharingService: Long?,
    @Expose @SerializedName("available_vehicle_types") val availableVehicleTypes: List<VehicleType>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeParcelable(location, flags)
        parcel.writeString(accessCode)
        parcel.writeString(distance)
        parcel.writeString(descriptionURL)
        parcel.writeString(codeName)
        parcel.writeValue(selectedCarsharingService)
        // A presence flag tells an absent list from an empty one.
        parcel.writeInt(if (availableVehicleTypes == null) 0 else 1)
        availableVehicleTypes?.let { parcel.writeTypedList(it) }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Station> {
        override fun createFromParcel(parcel: Parcel): Station = Station(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readParcelable(LocationPlus::class.java.classLoader),
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readValue(Long::class.java.classLoader) as Long?,
            if (parcel.readInt() == 0) null else parcel.createTypedArrayList(VehicleType.CREATOR)
        )

        override fun newArray(size: Int): Array<Station?> = arrayOfNulls(size)
    }
}
