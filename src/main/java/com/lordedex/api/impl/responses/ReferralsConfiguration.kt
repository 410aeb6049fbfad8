package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The refer-a-friend offer: the credits for both sides, the drives needed to earn them and the
 * terms.
 */
data class ReferralsConfiguration(
    @Expose @SerializedName("referrer_credit") val referrerCredit: String?,
    @Expose @SerializedName("referee_credit") val refereeCredit: String?,
    @Expose @SerializedName("number_of_drives_for_eligibility") val numberOfDrivesForEligibility: Int,
    @Expose @SerializedName("term_url") val termUrl: String?
)
