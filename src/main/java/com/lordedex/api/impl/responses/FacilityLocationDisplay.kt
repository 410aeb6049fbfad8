package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.impl.utils.GsonUtil

/**
 * The texts a parking facility shows: after-hours code, entry and exit instructions, logo,
 * operator details with opening hours, and the description of the location.
 */
class FacilityLocationDisplay(
    @Expose @SerializedName("after_hours_code") val afterHoursCode: FacilityDisplayPair,
    @Expose @SerializedName("entry_instructions") val entryInstructions: FacilityDisplayPair?,
    @Expose @SerializedName("exit_instructions") val exitInstructions: FacilityDisplayPair?,
    @Expose @SerializedName("logo") val logo: Logo?,
    @Expose @SerializedName("operator_info") val operatorInfo: OperatorInfo?,
    @Expose @SerializedName("facility_location") val facilityLocation: FacilityLocation?
) : Parcelable {

    class FacilityDisplayPair(
        @Expose @SerializedName("title") val title: String,
        @Expose @SerializedName("text") val text: String
    )

    class Logo(
        @Expose @SerializedName("logo_image_url") val logoImageUrl: String
    )

    class OperatorInfo(
        @Expose @SerializedName("lot_operator") val lotOperator: FacilityDisplayPair?,
        @Expose @SerializedName("lot_number") val lotNumber: FacilityDisplayPair?,
        @Expose @SerializedName("lot_type") val lotType: FacilityDisplayPair?,
        @Expose @SerializedName("access_type") val accessType: FacilityDisplayPair?,
        @Expose @SerializedName("phone_number") val phoneNumber: FacilityDisplayPair?,
        @Expose @SerializedName("hours") val hours: FacilityDisplayHours?
    )

    class FacilityLocation(
        @Expose @SerializedName("description") val description: FacilityDisplayPair
    )

    /** A titled table of opening hours, one map per row. */
    class FacilityDisplayHours(
        @Expose @SerializedName("title") val title: String,
        @Expose @SerializedName("hours") val hours: List<Map<String, String>>
    )

    /**
     * The whole display goes into the parcel as one JSON string, written and read with the SDK's
     * Gson.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(GsonUtil.GSON.toJson(this))
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FacilityLocationDisplay> {
        override fun createFromParcel(parcel: Parcel): FacilityLocationDisplay =
            GsonUtil.GSON.fromJson(parcel.readString(), FacilityLocationDisplay::class.java)

        override fun newArray(size: Int): Array<FacilityLocationDisplay?> = arrayOfNulls(size)
    }
}
