/*
 * Holds a vehicle's door state as Gson reads it and as a Parcel carries it. The class and its
 * properties are open and mutable, so subclasses may override them. The parcel stores each enum by
 * its constant name plus the timestamp text, and createFromParcel reads the three strings back in
 * the same order. It always builds a plain Door, even for a subclass.
 */
package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The door state of a vehicle as the vehicle last reported it.
 */
open class Door(
    @Expose @SerializedName("door_status") open var doorStatus: DoorStatus?,
    @Expose @SerializedName("last_updated") open var lastUpdated: String?,
    /** How the last lock or unlock request to the doors went. */
    @Expose @SerializedName("request_status") open var requestStatus: RequestStatus? = null
) : Parcelable {

    /**
     * Gson maps the lowercase strings named in SerializedName, while parcels carry the constant
     * names.
     */
    enum class DoorStatus {
        @SerializedName("locked") LOCKED,
        @SerializedName("unlocked") UNLOCKED
    }

    enum class RequestStatus {
        @SerializedName("pending") PENDING,
        @SerializedName("success") SUCCESS,
        @SerializedName("failure") FAILURE
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Null statuses write a null string and read back as null. A string that names no constant
        // makes valueOf throw.
        parcel.writeString(doorStatus?.name)
        parcel.writeString(lastUpdated)
        parcel.writeString(requestStatus?.name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Door> {
        override fun createFromParcel(parcel: Parcel): Door =
            Door(parcel.readString()?.let { DoorStatus.valueOf(it) }, parcel.readString(), parcel.readString()?.let { RequestStatus.valueOf(it) })

        override fun newArray(size: Int): Array<Door?> = arrayOfNulls(size)
    }
}
