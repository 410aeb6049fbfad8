/*
 * Facility holds a facility record that Gson fills from JSON, mapping each SerializedName key to a
 * field, and the same record can also travel between Android components as a Parcelable. Its
 * nested image and amenity types each carry two strings. writeToParcel and the private parcel
 * constructor must keep one field order: the id, the coordinates, the strings, the location
 * display, the amenities as a count followed by the items, the images the same way, and then two
 * booleans stored as ints. Changing the order on only one side makes every later field read
 * wrongly.
 */
package com.lordedex.api.impl.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Facility(
    @Expose @SerializedName("id")
    val id: Long,

    @Expose @SerializedName("lat")
    val latitude: Double,

    @Expose @SerializedName("lng")
    val longitude: Double,

    @Expose @SerializedName("title")
    val title: String,

    @Expose @SerializedName("additional_information")
    val additionalInfo: String,

    @Expose @SerializedName("address_display")
    val address_display: String?,

    @Expose @SerializedName("description")
    val description: String,

    @Expose @SerializedName("access_code")
    val accessCode: String?,

    @Expose @SerializedName("operator_name")
    val operatorName: String,

    @Expose @SerializedName("location_display")
    val locationDisplay: FacilityLocationDisplay,

    @Expose @SerializedName("amenities")
    val amenities: List<FacilityAmenity>,

    @Expose @SerializedName("images")
    val images: List<FacilityImage>,

    @Expose @SerializedName("access_requires_qr_code")
    val accessRequiresQR: Boolean,

    @Expose @SerializedName("enhanced_view")
    val isEnhancedViewEnabled: Boolean

) : Parcelable {
    /**
     * Reads and writes description and then url, in the same order on both sides.
     */
    data class FacilityImage(
        @Expose @SerializedName("description")
        val description: String,

        @Expose @SerializedName("url")
        val url: String
    ) : Parcelable {
        companion object CREATOR : Parcelable.Creator<FacilityImage> {
            override fun createFromParcel(parcel: Parcel): FacilityImage {
                return FacilityImage(parcel)
            }

            override fun newArray(size: Int): Array<FacilityImage?> {
                return arrayOfNulls(size)
            }
        }

        private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(description)
            out.writeString(url)
        }

        override fun describeContents(): Int {
            return 0
        }

    }

    /**
     * Holds an amenity name and its icon URL, parcelled as name and then iconUrl.
     */
    data class FacilityAmenity(
        @Expose @SerializedName("name")
        val name: String,

        @Expose @SerializedName("icon_url")
        val iconUrl: String
    ) : Parcelable {
        companion object CREATOR : Parcelable.Creator<FacilityAmenity> {
            override fun createFromParcel(parcel: Parcel): FacilityAmenity {
                return FacilityAmenity(parcel)
            }

            override fun newArray(size: Int): Array<FacilityAmenity?> {
                return arrayOfNulls(size)
            }
        }

        private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(name)
            out.writeString(iconUrl)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    companion object CREATOR : Parcelable.Creator<Facility> {
        override fun createFromParcel(parcel: Parcel): Facility {
            return Facility(parcel)

        }

        override fun newArray(size: Int): Array<Facility?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The non-null strings are asserted with !!, so a null there throws while reading. The
     * address_display and accessCode values are read without !! and may be null, which matches
     * their nullable types.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        FacilityLocationDisplay.createFromParcel(parcel),
        mutableListOf<FacilityAmenity>().apply {
            // The count comes first, followed by that many amenities. A count of 0 skips the loop
            // and gives an empty list.
            var size = parcel.readInt()

            while (size != 0) {
                this.add(FacilityAmenity.createFromParcel(parcel))
                --size
            }
        },
        mutableListOf<FacilityImage>().apply {
            // Same count-then-items scheme as the amenities. For example, a count of 2 reads two
            // images, which means four strings.
            var size = parcel.readInt()

            while (size != 0) {
                this.add(FacilityImage.createFromParcel(parcel))
                --size
            }
        },
        parcel.readInt() != 0,
        parcel.readInt() != 0
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeDouble(latitude)
        out.writeDouble(longitude)
        out.writeString(title)
        out.writeString(additionalInfo)
        out.writeString(address_display)
        out.writeString(description)
        out.writeString(accessCode)
        out.writeString(operatorName)
        // The location display must be written between operatorName and the amenity count, because
        // the reader consumes the parcel in exactly this sequence.
        locationDisplay.writeToParcel(out, flags)
        // The size is written first so that the reader knows how many amenities follow. For
        // example, three amenities write 3 followed by six strings.
        amenities.apply {
            out.writeInt(this.size)

            this.forEach { amenity ->
                amenity.writeToParcel(out, flags)
            }
        }

        images.apply {
            out.writeInt(this.size)

            this.forEach { image ->
                image.writeToParcel(out, flags)
            }
        }

        // Each boolean is written as 1 for true or 0 for false, since the constructor reads these
        // values back as ints.
        out.writeInt(if (this.accessRequiresQR) 1 else 0)
        out.writeInt(if (this.isEnhancedViewEnabled) 1 else 0)

    }

}
