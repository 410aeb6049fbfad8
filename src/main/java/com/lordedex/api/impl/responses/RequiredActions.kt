package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The policy documents the customer still has to agree to and the consent options to decide on.
 */
data class RequiredActions(
    @Expose @SerializedName("policy_documents") val policyDocuments: List<PrivacyPolicyDocument>,
    @Expose @SerializedName("consent_options") val consentOptions: List<PrivacyOption>
)
