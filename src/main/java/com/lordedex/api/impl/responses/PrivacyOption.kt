/*
 * A consent option that Gson builds from JSON and that travels between screens as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel move the fields in one fixed order: id, description,
 * checkboxDisplayDefault, then hidePrivacyOption.
 */
package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A consent option the customer decides on (accept or decline); parcelable, so a screen can take
 * the options in its arguments.
 */
data class PrivacyOption(
    @Expose @SerializedName("id") val id: Long,
    @Expose @SerializedName("description") val description: String?,
    @Expose @SerializedName("checkbox_display_default") val checkboxDisplayDefault: Boolean = false,
    @Expose @SerializedName("hide_privacy_option") val hidePrivacyOption: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(description)
        // The two booleans go in as 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(if (checkboxDisplayDefault) 1 else 0)
        parcel.writeInt(if (hidePrivacyOption) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PrivacyOption> {
            override fun createFromParcel(parcel: Parcel) =
                PrivacyOption(parcel.readLong(), parcel.readString(), parcel.readInt() != 0, parcel.readInt() != 0)

            override fun newArray(size: Int): Array<PrivacyOption?> = arrayOfNulls(size)
        }
    }
}
