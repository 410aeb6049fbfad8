/*
 * Holds the user details sent in the user-info step of registration. Gson serializes it to JSON
 * under the snake_case keys given, and it is passed between Android components as a Parcelable.
 * writeToParcel and CREATOR must keep the same field order, with each privacy list written as a
 * count followed by its items. The nested Builder takes the coordinates up front and collects the
 * other fields through chained setters. deviceId is set apart from the constructor, so it goes
 * into JSON but is not parcelled.
 */
package com.lordedex.api.impl.requests

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RegistrationUserInfoStepRequest(
    @SerializedName("email")
    @Expose
    val email: String,

    @SerializedName("first_name")
    @Expose
    val firstName: String,

    @SerializedName("last_name")
    @Expose
    val lastName: String,

    @SerializedName("password")
    @Expose
    val password: String,

    @SerializedName("phone_number")
    @Expose
    val phoneNumber: String,

    @SerializedName("registration_lat")
    @Expose
    val lat: Double,

    @SerializedName("registration_lng")
    @Expose
    val lng: Double,

    @SerializedName("policy_document_agreements")
    @Expose
    val agreements: List<PrivacyAgreementRequest>,

    @SerializedName("consent_decisions")
    @Expose
    val decisions: List<PrivacyDecisionRequest>,

    @SerializedName("external_membership_number")
    @Expose
    val membershipNumber: String?,

    @SerializedName("business_profile_activation_code")
    @Expose
    val businessActivationCode: String? = null
) : Parcelable {
    /**
     * Declared in the body rather than the constructor, so it is left out of equals, hashCode,
     * copy and toString, and writeToParcel does not write it. An instance recreated from a parcel
     * has it null until it is set again.
     */
    @SerializedName("device_id")
    @Expose
    internal var deviceId: String? = null


    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order is the contract CREATOR reads back: five strings, two doubles, the agreement
     * count and items, the decision count and items, then the two nullable strings.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(email)
        out.writeString(firstName)
        out.writeString(lastName)
        out.writeString(password)
        out.writeString(phoneNumber)
        out.writeDouble(lat)
        out.writeDouble(lng)
        // The count tells CREATOR how many items to read before the next field; for example, two
        // agreements write 2 and then each agreement's own fields.
        out.writeInt(agreements.count())
        agreements.forEach { it.writeToParcel(out, flags) }
        out.writeInt(decisions.count())
        decisions.forEach { it.writeToParcel(out, flags) }
        out.writeString(membershipNumber)
        out.writeString(businessActivationCode)
    }

    companion object CREATOR : Parcelable.Creator<RegistrationUserInfoStepRequest> {
        override fun createFromParcel(parcel: Parcel): RegistrationUserInfoStepRequest {
            // The non-null assertions hold for parcels written by writeToParcel, since the first
            // five properties are non-null. If one of those reads returns null, it throws here.
            return RegistrationUserInfoStepRequest(parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readDouble(),
                List(parcel.readInt()) { PrivacyAgreementRequest.CREATOR.createFromParcel(parcel) },
                List(parcel.readInt()) { PrivacyDecisionRequest.CREATOR.createFromParcel(parcel) },
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<RegistrationUserInfoStepRequest?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * lat and lng are fixed at construction, and only they are parcelled. A Builder restored from
     * a parcel has its other fields unset, so the setters must be called again before build().
     */
    class Builder(val lat: Double, val lng: Double) : Parcelable {
        private lateinit var email: String
        private lateinit var firstName: String
        private lateinit var lastName: String
        private lateinit var password: String
        private lateinit var phoneNumber: String
        private lateinit var agreements: List<PrivacyAgreementRequest>
        private lateinit var decisions: List<PrivacyDecisionRequest>
        private var membershipNumber: String? = null
        private var businessActivationCode: String? = null

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeDouble(lat)
            out.writeDouble(lng)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Builder> {
                override fun createFromParcel(parcel: Parcel): Builder {
                    return Builder(parcel.readDouble(), parcel.readDouble())
                }

                override fun newArray(size: Int): Array<Builder?> {
                    return arrayOfNulls(size)
                }
            }
        }


        /**
         * Reading an unset lateinit field throws UninitializedPropertyAccessException, so email,
         * firstName, lastName, password, phoneNumber, privacyAgreements and privacyDecisions must
         * be called first. membershipNumber and businessActivationCode stay null if never set, and
         * deviceId of the result starts null.
         */
        fun build(): RegistrationUserInfoStepRequest {
            return RegistrationUserInfoStepRequest(email,
                firstName,
                lastName,
                password,
                phoneNumber,
                lat,
                lng,
                agreements,
                decisions,
                membershipNumber,
                businessActivationCode)
        }

        /**
         * Each setter overwrites any earlier value and returns the same Builder for chaining.
         */
        fun businessActivationCode(businessActivationCode: String?): Builder {
            this@Builder.businessActivationCode = businessActivationCode
            return this@Builder
        }

        fun email(email: String): Builder {
            this@Builder.email = email
            return this@Builder
        }

        fun firstName(firstName: String): Builder {
            this@Builder.firstName = firstName
            return this@Builder
        }

        fun lastName(lastName: String): Builder {
            this@Builder.lastName = lastName
            return this@Builder
        }

        fun membershipNumber(membershipNumber: String?): Builder {
            this@Builder.membershipNumber = membershipNumber
            return this@Builder
        }

        fun password(password: String): Builder {
            this@Builder.password = password
            return this@Builder
        }

        fun phoneNumber(phoneNumber: String): Builder {
            this@Builder.phoneNumber = phoneNumber
            return this@Builder
        }

        fun privacyAgreements(privacyAgreements: List<PrivacyAgreementRequest>): Builder {
            agreements = privacyAgreements
            return this@Builder
        }

        fun privacyDecisions(privacyDecisions: List<PrivacyDecisionRequest>): Builder {
            decisions = privacyDecisions
            return this@Builder
        }
    }
}
