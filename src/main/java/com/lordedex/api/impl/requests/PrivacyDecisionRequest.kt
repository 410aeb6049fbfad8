/*
 * Carries the customer's yes or no on one consent option, as JSON and as a Parcel. convert makes
 * one request per map entry, in the map's iteration order. The parcel stores the option id first
 * and the decision second, and createFromParcel reads them in that same order.
 */
package com.lordedex.api.impl.requests

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.impl.responses.PrivacyOption

/**
 * The customer's decision on one consent option.
 */
data class PrivacyDecisionRequest(
    @Expose @SerializedName("consent_option") val consentOptionId: Long,
    @Expose @SerializedName("decision") val decision: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(consentOptionId)
        // The decision is written as an int, 1 for true and 0 for false. createFromParcel maps
        // only 1 back to true.
        parcel.writeInt(if (decision) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PrivacyDecisionRequest> {
        /** One decision per option of the map. */
        fun convert(decisions: Map<PrivacyOption, Boolean>): List<PrivacyDecisionRequest> =
            decisions.map { (option, decision) -> PrivacyDecisionRequest(option.id, decision) }

        override fun createFromParcel(parcel: Parcel): PrivacyDecisionRequest =
            PrivacyDecisionRequest(parcel.readLong(), parcel.readInt() == 1)

        override fun newArray(size: Int): Array<PrivacyDecisionRequest?> = arrayOfNulls(size)
    }
}
