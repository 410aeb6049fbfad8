/*
 * Carries the customer's agreement to one policy document, both as JSON for the backend and as an
 * Android Parcel. convert builds one request per fetched document. The parcel holds only the
 * document id, which writeToParcel writes and createFromParcel reads back.
 */
package com.lordedex.api.impl.requests

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.impl.responses.PrivacyPolicyDocument

/**
 * The customer's agreement to one policy document.
 */
data class PrivacyAgreementRequest(
    @Expose @SerializedName("policy_document") val policyDocumentId: Long
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The id goes in as a long and createFromParcel reads it with readLong, so the two sides
        // must stay in step.
        parcel.writeLong(policyDocumentId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PrivacyAgreementRequest> {
        /** One agreement per document, in the documents' order. */
        fun convert(documents: List<PrivacyPolicyDocument>): List<PrivacyAgreementRequest> =
            documents.map { PrivacyAgreementRequest(it.id) }

        override fun createFromParcel(parcel: Parcel): PrivacyAgreementRequest =
            PrivacyAgreementRequest(parcel.readLong())

        override fun newArray(size: Int): Array<PrivacyAgreementRequest?> = arrayOfNulls(size)
    }
}
