/*
 * Holds one membership mapped by Gson from snake_case JSON keys, with an end-of-validity date and
 * a cancellation date that may be null.
 */
package com.lordedex.api.impl.responses.memberships

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.Date

data class Membership(
    @Expose @SerializedName("membership_id") val membershipId: String,
    @Expose @SerializedName("membership_name") val membershipName: String,
    @Expose @SerializedName("valid_till_date") val validTillDate: Date,
    @Expose @SerializedName("cancelled_at") val cancelledAt: Date?
)
