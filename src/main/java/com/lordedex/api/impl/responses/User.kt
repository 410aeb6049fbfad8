/*
 * Holds one user record decoded by Gson, with each property bound by @SerializedName to the
 * snake_case JSON key it is read from.
 */
package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Internal, so the type stays within this module; every property is declared non-null.
 */
internal data class User(
    @SerializedName("id") @Expose val id: Long,
    @SerializedName("email") @Expose val email: String,
    @SerializedName("first_name") @Expose val firstName: String,
    @SerializedName("last_name") @Expose val lastName: String,
    @SerializedName("password") @Expose val password: String,
    @SerializedName("phone_number") @Expose val phoneNumber: String,
    @SerializedName("username") @Expose val username: String
)
