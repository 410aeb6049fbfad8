/*
 * Holds the station a trip activity started at and lets it travel in a Parcel. writeToParcel
 * writes the id, the name, the nested LocationPlus and the description URL, and createFromParcel
 * reads them back in exactly that order. A new field must be added at the same position on both
 * sides.
 */
package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The station a trip activity started at.
 */
data class ActivityStation(
    @Expose @SerializedName("id") val id: String?,
    @Expose @SerializedName("name") val name: String?,
    @Expose @SerializedName("location") val location: LocationPlus,
    @Expose @SerializedName("description_url") val descriptionURL: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        // The location is a nested Parcelable, written by its own writer with the same flags.
        parcel.writeParcelable(location, flags)
        parcel.writeString(descriptionURL)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ActivityStation> {
        /**
         * readParcelable gets LocationPlus's class loader to rebuild the nested location. The !!
         * throws if that slot holds null, which this writer never produces because location is
         * non-null.
         */
        override fun createFromParcel(parcel: Parcel): ActivityStation = ActivityStation(
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(LocationPlus::class.java.classLoader)!!,
            parcel.readString()
        )

        override fun newArray(size: Int): Array<ActivityStation?> = arrayOfNulls(size)
    }
}
